package com.fr.report.web.button.write;

/**
 * Cell button: Deletes the row block of its fix cell that the cell it sits in belongs to (write reports).
 */
public class DeleteRowButton extends FixCellButton {

    public DeleteRowButton() {
        super("Delete");
    }

    @Override
    public String getXType() {
        // The type key for this cell button; the fix cell comes from FixCellButton.
        return "deleterow";
    }
}
