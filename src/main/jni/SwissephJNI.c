/*
 * SwissephJNI.c - native methods of com.belbenex.moonworx.objects.Moon.
 *
 * Moon longitude, sign ingresses, void of course, new/full moons and
 * sun/moon rise and set on the Swiss Ephemeris (libswe, SEFLG_SWIEPH,
 * tropical, geocentric).  Julian days are UT, longitudes degrees 0..360.
 * Local wall-clock fields are converted to UT in Joda's default zone, the
 * zone of the DateTime fields Moon passes in.  Ephemeris files are read
 * from <context.getFilesDir()>/ephe.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <swephexp.h>

#define FLAGS       (SEFLG_SWIEPH | SEFLG_SPEED)
#define FIXED       (-1)            /* "body" fixed at 0 deg: plain longitude */
#define SIGN_DAYS   (30.0 / 13.18)  /* mean time the moon needs for one sign */
#define HALF_MONTH  14.765          /* mean time from new to full moon */
#define SYNODIC     12.19           /* mean daily motion of the moon from the sun */
#define EPOCH_JD    2440587.5       /* JD of 1970-01-01 00:00 UT */
#define MS_PER_DAY  86400000.0
#define WEEK_INGRESSES 8
#define MONTH_PHASES   8
#define MAX_VALUES     24

static const int planets[] = { SE_SUN, SE_MERCURY, SE_VENUS, SE_MARS, SE_JUPITER,
                               SE_SATURN, SE_URANUS, SE_NEPTUNE, SE_PLUTO };

/* major aspects by multiple of 30 deg: 0, 60, 90, 120, 180, 240, 270, 300 */
static const char major[12] = { 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0 };

static double wrap(double deg)
{
    return deg - 360.0 * floor(deg / 360.0);
}

/* Moon longitude minus body longitude at t (UT), and its daily rate. */
static double elong(double t, int body, double *rate)
{
    double xm[6], xb[6] = { 0 };
    char serr[AS_MAXCH];

    swe_calc_ut(t, SE_MOON, FLAGS, xm, serr);
    if (body != FIXED)
        swe_calc_ut(t, body, FLAGS, xb, serr);
    *rate = xm[3] - xb[3];
    return xm[0] - xb[0];
}

/* Time near guess t at which elong(t, body) == target (mod 360), by Newton's method. */
static double solve(double t, int body, double target)
{
    double rate, dt;
    int i;

    for (i = 0; i < 20; i++) {
        dt = (wrap(target - elong(t, body, &rate) + 180.0) - 180.0) / rate;
        t += dt;
        if (fabs(dt) < 1e-7)
            break;
    }
    return t;
}

/* Moon longitude at t; *last gets the ingress at or before t, *deg that sign's start. */
static double moon_sign(double t, double *last, double *deg)
{
    double rate, lon = wrap(elong(t, FIXED, &rate));

    *deg = 30.0 * floor(lon / 30.0);
    *last = solve(t - (lon - *deg) / rate, FIXED, *deg);
    return lon;
}

/* The ingress after the one at t into the sign starting at *deg; moves *deg on. */
static double next_ingress(double t, double *deg)
{
    *deg = wrap(*deg + 30.0);
    return solve(t + SIGN_DAYS, FIXED, *deg);
}

/* Last exact major aspect of the moon to Sun..Pluto in (t1, t2]; none if there is none. */
static double last_aspect(double t1, double t2, double none)
{
    double best = none, rate, d1, d2, t;
    int i, j;

    if (t2 <= t1)
        return none;
    for (i = 0; i < (int) (sizeof planets / sizeof planets[0]); i++) {
        d1 = wrap(elong(t1, planets[i], &rate));
        d2 = d1 + wrap(elong(t2, planets[i], &rate) - d1);
        for (j = (int) floor(d2 / 30.0); 30.0 * j > d1; j--) {
            if (!major[j % 12])
                continue;
            t = solve(t1 + (30.0 * j - d1) / (d2 - d1) * (t2 - t1), planets[i], 30.0 * j);
            if (t > best)
                best = t;
            break;
        }
    }
    return best;
}

/* Last exact new (*type 0) or full (*type 1) moon at or before t. */
static double last_phase(double t, int *type)
{
    double rate, e = wrap(elong(t, SE_SUN, &rate));

    *type = e >= 180.0;
    return solve(t - (e - 180.0 * *type) / SYNODIC, SE_SUN, 180.0 * *type);
}

/* The exact phase after the one of type at t. */
static double next_phase(double t, int type)
{
    return solve(t + HALF_MONTH, SE_SUN, type ? 0.0 : 180.0);
}

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);

    return mid ? (*env)->CallObjectMethod(env, obj, mid) : NULL;
}

/* Points libswe at <Moon.context.getFilesDir()>/ephe; 0 on failure. */
static int set_ephe_path(JNIEnv *env, jobject thiz)
{
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz),
                                      "context", "Landroid/content/Context;");
    jobject ctx, dir;
    jstring jpath;
    const char *p;
    char path[1024];

    if (!fid || !(ctx = (*env)->GetObjectField(env, thiz, fid))
        || !(dir = call_object(env, ctx, "getFilesDir", "()Ljava/io/File;"))
        || !(jpath = call_object(env, dir, "getAbsolutePath", "()Ljava/lang/String;"))
        || !(p = (*env)->GetStringUTFChars(env, jpath, NULL)))
        return 0;
    snprintf(path, sizeof path, "%s/ephe", p);
    (*env)->ReleaseStringUTFChars(env, jpath, p);
    swe_set_ephe_path(path);
    return 1;
}

/* Local wall-clock time in Joda's default zone to JD (UT); NAN on failure. */
static double local_to_ut(JNIEnv *env, int y, int m, int d, double hours)
{
    jclass cls = (*env)->FindClass(env, "org/joda/time/DateTimeZone");
    jmethodID get_default, to_utc;
    jobject zone;
    jlong local = llround((swe_julday(y, m, d, hours, SE_GREG_CAL) - EPOCH_JD) * MS_PER_DAY);

    if (!cls
        || !(get_default = (*env)->GetStaticMethodID(env, cls, "getDefault", "()Lorg/joda/time/DateTimeZone;"))
        || !(to_utc = (*env)->GetMethodID(env, cls, "convertLocalToUTC", "(JZ)J"))
        || !(zone = (*env)->CallStaticObjectMethod(env, cls, get_default)))
        return NAN;
    return EPOCH_JD + (*env)->CallLongMethod(env, zone, to_utc, local, JNI_FALSE) / MS_PER_DAY;
}

static jdoubleArray to_java(JNIEnv *env, const double *v, int n)
{
    jdoubleArray a = (*env)->NewDoubleArray(env, n);

    if (a)
        (*env)->SetDoubleArrayRegion(env, a, 0, n, v);
    return a;
}

/* [0] longitude; with getTime also [1] last ingress, [2] next ingress, [3] void of course start. */
JNIEXPORT jdoubleArray JNICALL
Java_com_belbenex_moonworx_objects_Moon_calculateSigns(JNIEnv *env, jobject thiz, jint year, jint month,
        jint day, jint hour, jint minute, jint second, jboolean getTime)
{
    double v[4], deg, t;

    if (!set_ephe_path(env, thiz)
        || isnan(t = local_to_ut(env, year, month, day, hour + minute / 60.0 + second / 3600.0)))
        return NULL;
    v[0] = moon_sign(t, &v[1], &deg);
    if (!getTime)
        return to_java(env, v, 1);
    v[2] = next_ingress(v[1], &deg);
    v[3] = last_aspect(v[1], v[2], v[1]);
    return to_java(env, v, 4);
}

/* [0] longitude at local month start, [1] ingress at or before it, [2..] ingresses to the first after the month. */
JNIEXPORT jdoubleArray JNICALL
Java_com_belbenex_moonworx_objects_Moon_calculateSignsForOneMonth(JNIEnv *env, jobject thiz, jint year,
        jint month, jint days)
{
    double v[MAX_VALUES], deg, start, end;
    int n = 2;

    if (!set_ephe_path(env, thiz) || isnan(start = local_to_ut(env, year, month, 1, 0.0))
        || isnan(end = local_to_ut(env, year, month, days + 1, 0.0)))
        return NULL;
    v[0] = moon_sign(start, &v[1], &deg);
    do
        v[n] = next_ingress(v[n - 1], &deg);
    while (v[n++] <= end && n < MAX_VALUES);
    return to_java(env, v, n);
}

/* [0] longitude at jd, [1] ingress at or before jd, [2..] the next WEEK_INGRESSES ingresses. */
JNIEXPORT jdoubleArray JNICALL
Java_com_belbenex_moonworx_objects_Moon_calculateSignsForOneWeek(JNIEnv *env, jobject thiz, jdouble jd)
{
    double v[2 + WEEK_INGRESSES], deg;
    int i;

    if (!set_ephe_path(env, thiz))
        return NULL;
    v[0] = moon_sign(jd, &v[1], &deg);
    for (i = 2; i < 2 + WEEK_INGRESSES; i++)
        v[i] = next_ingress(v[i - 1], &deg);
    return to_java(env, v, 2 + WEEK_INGRESSES);
}

/* Last exact major aspect while the moon is between startDeg and endDeg within start..end; start if none. */
JNIEXPORT jdouble JNICALL
Java_com_belbenex_moonworx_objects_Moon_getVocForOneDay(JNIEnv *env, jobject thiz, jdouble start, jdouble end,
        jdouble startDeg, jdouble endDeg)
{
    double t1, t2;

    if (!set_ephe_path(env, thiz))
        return start;
    t1 = solve(start, FIXED, startDeg);      /* the crossing of startDeg nearest to start */
    t2 = solve(t1 + wrap(endDeg - startDeg) / 13.18, FIXED, endDeg);
    return last_aspect(t1 > start ? t1 : start, t2 < end ? t2 : end, start);
}

/* Sunrise, sunset, moonrise, moonset after local midnight; noon of the day before if not on that day. */
JNIEXPORT jdoubleArray JNICALL
Java_com_belbenex_moonworx_objects_Moon_calculateRiseAndSet(JNIEnv *env, jobject thiz, jint year, jint month,
        jint day, jdouble latitude, jdouble longitude, jlong offsetMinutes)
{
    static const int body[4] = { SE_SUN, SE_SUN, SE_MOON, SE_MOON };
    static const int event[4] = { SE_CALC_RISE, SE_CALC_SET, SE_CALC_RISE, SE_CALC_SET };
    double geopos[3] = { longitude, latitude, 0.0 }, v[4];
    double midnight = swe_julday(year, month, day, 0.0, SE_GREG_CAL) - offsetMinutes / 1440.0;
    char serr[AS_MAXCH];
    int i;

    if (!set_ephe_path(env, thiz))
        return NULL;
    for (i = 0; i < 4; i++)
        if (swe_rise_trans(midnight, body[i], NULL, SEFLG_SWIEPH, event[i], geopos, 0.0, 0.0, &v[i], serr) != 0
            || v[i] >= midnight + 1.0)
            v[i] = midnight - 0.5;
    return to_java(env, v, 4);
}

/* [0] type of the last exact phase at or before 12:00 UT of the date, [1] its JD, [2] next type, [3] its JD. */
JNIEXPORT jdoubleArray JNICALL
Java_com_belbenex_moonworx_objects_Moon_calculateMoonPhases(JNIEnv *env, jobject thiz, jint year, jint month,
        jint day)
{
    double v[4];
    int type;

    if (!set_ephe_path(env, thiz))
        return NULL;
    v[1] = last_phase(swe_julday(year, month, day, 12.0, SE_GREG_CAL), &type);
    v[0] = type;
    v[2] = !type;
    v[3] = next_phase(v[1], type);
    return to_java(env, v, 4);
}

/* (type, JD) pairs from the last exact phase at or before local month start, MONTH_PHASES of them. */
JNIEXPORT jdoubleArray JNICALL
Java_com_belbenex_moonworx_objects_Moon_calculateMoonPhasesForOneMonth(JNIEnv *env, jobject thiz, jint year,
        jint month)
{
    double v[2 * MONTH_PHASES], start;
    int i, type;

    if (!set_ephe_path(env, thiz) || isnan(start = local_to_ut(env, year, month, 1, 0.0)))
        return NULL;
    v[1] = last_phase(start, &type);
    v[0] = type;
    for (i = 2; i < 2 * MONTH_PHASES; i += 2) {
        v[i] = !(int) v[i - 2];
        v[i + 1] = next_phase(v[i - 1], (int) v[i - 2]);
    }
    return to_java(env, v, 2 * MONTH_PHASES);
}
