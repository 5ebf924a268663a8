package com.fr.report.web.button.write;

/**
 * Cell button: Appends a copy of the rows of its fix cell's block below the cell it sits in (write reports).
 */
public class AppendRowButton extends FixCellButton {

    public AppendRowButton() {
        super("Append");
    }

    @Override
    public String getXType() {
        // The type key for this cell button; the fix cell comes from FixCellButton.
        return "appendrow";
    }
}
