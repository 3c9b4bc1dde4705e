/*
 * Callbacks for a preview display. It can be set up either from the stitching grids, cover and
 * code map or from frame dimensions. It then takes per-cell fill and clear calls, cover updates,
 * and redraw, hide and move requests.
 */
package elmefen.crossstitch.listener;

import android.graphics.Bitmap;

import elmefen.crossstitch.bean.OnePiece;

import java.util.Map;

public interface PreViewListener {

    void init(char[][] _grid, boolean[][] _grid_done,boolean[][] _cover,char[][] _grid_show_code,Map<Character, OnePiece> _code_map, Bitmap bitmap);
    void init( int frame_rows, int frame_columns, Bitmap _bitmap);
    void fill(int mRow,int mColumn,int color,boolean updateMap);
    void clear(int mRow,int mColumn,boolean updateMap);
    void refresh();
    void hide();
    void moveRect(int left,int right,int x,int y);
    void updateCover(char[][] _grid, boolean[][] _grid_done,boolean[][] _cover ,char[][] _grid_show_code,Map<Character, OnePiece> _code_map);
}
