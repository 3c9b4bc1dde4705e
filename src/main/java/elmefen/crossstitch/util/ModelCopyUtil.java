/*
 * Copies the puzzle state of one CrossStitch into another through paired getters and setters and
 * returns the target, so an existing instance takes over the model's progress and layout.
 */
package elmefen.crossstitch.util;

import elmefen.crossstitch.model.CrossStitch;

public class ModelCopyUtil {

    /**
     * Both arguments must be non-null. Values are passed straight from getter to setter and no new
     * arrays are made here, so whether target ends up sharing mutable data such as pieces or
     * colors with model depends on the CrossStitch accessors.
     */
    public static CrossStitch copy(CrossStitch model,CrossStitch target){
        target.setPieces(model.getPieces());
        target.setFills(model.getFills());
        target.setErrors(model.getErrors());
        target.setErrorPieces(model.getErrorPieces());
        target.setState(model.getState());
        target.setOffsetX(model.getOffsetX());
        target.setOffsetY(model.getOffsetY());
        target.setRemainNum(model.getRemainNum());
        target.setErrorNum(model.getErrorNum());
        target.setCharPos(model.getCharPos());
        target.setProtectes(model.getProtectes());
        target.setRows(model.getRows());
        target.setColumns(model.getColumns());
        target.setColorNum(model.getColorNum());
        target.setScaleCtrlpanel(model.getScaleCtrlpanel());
        target.setChars(model.getChars());
        target.setColors(model.getColors());
        target.setColorRemains(model.getColorRemains());
        target.setOrder(model.getOrder());
        return target;
    }
}
