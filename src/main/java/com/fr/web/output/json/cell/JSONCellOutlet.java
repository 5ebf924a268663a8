package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.output.exception.OutputException;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one cell at a time as JSON: each build action in turn puts its part. It is reset for
 * each cell (resetCell, setCellDimension), so one outlet serves one cell at a time.
 */
public class JSONCellOutlet {

    /**
     * Actions run in the order they were added, so a later action can overwrite a key an earlier
     * one put.
     */
    private final List<CellBuildAction> actions = new ArrayList<CellBuildAction>();
    private Repository repository;
    private Rectangle clipRect;
    private Dimension cellDimension;
    private CellElement cell;

    public void addCellPutAction(CellBuildAction action) {
        actions.add(action);
    }

    public Repository getRepository() {
        return repository;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle clipRect) {
        this.clipRect = clipRect;
    }

    public Dimension getCellDimension() {
        return cellDimension;
    }

    public void setCellDimension(Dimension cellDimension) {
        this.cellDimension = cellDimension;
    }

    public CellElement getCell() {
        return cell;
    }

    /**
     * The size is not reset here. Call setCellDimension for each cell, or the previous cell's size
     * is used.
     */
    public void resetCell(CellElement cell) {
        this.cell = cell;
    }

    /**
     * The current cell as JSON.
     */
    public JSONObject out(NodeVisitor visitor) throws JSONException, OutputException {
        // Fails before any action runs, since every action reads the cell.
        if (cell == null) {
            throw new OutputException("No cell to write.");
        }
        JSONObject jo = JSONObject.create();
        // An action that throws stops this cell, and none of its JSON is returned.
        for (CellBuildAction action : actions) {
            action.build(this, jo, visitor);
        }
        return jo;
    }
}
