// Stand-in for the ColorPicker library (com.pes.androidmaterialcolorpickerdialog, not served here), written for this project.
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {
    void onColorChosen(int color);
}
