/*
 * Draws outlined text by keeping a second TextView, built from the same context, attributes and
 * style, whose paint only strokes glyph edges six pixels wide in the border colour. Measure,
 * layout and layout params are forwarded to that copy, and onMeasure copies this view's text into
 * it. This lets onDraw paint the outline first and the normal filled text over it.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import elmefen.crossstitch.R;

public class StrokeTextView extends TextView {

	private TextView  borderText = null; // 用于描边的TextView  
	
	public StrokeTextView(Context context) {
		super(context);
		borderText = new TextView(context);
		init();
	}
	
	public StrokeTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		borderText = new TextView(context, attrs);
		init();
	}
	
	public StrokeTextView(Context context, AttributeSet attrs,
			int defStyle){
		super(context, attrs, defStyle);
		borderText = new TextView(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Runs from every constructor once borderText exists. Gravity is copied only here, so a later
	 * setGravity on this view does not reach the outline.
	 */
	public void init(){
		TextPaint tp = borderText.getPaint();  
        tp.setStrokeWidth(6);            // 设置描边宽度  
        tp.setStyle(Paint.Style.STROKE);       // 对文字只描边  
        borderText.setTextColor(getResources().getColor(R.color.store_border_text));      // 设置描边颜色  
        borderText.setGravity(getGravity());  
	}
	
	@Override
    protected void onDraw(Canvas canvas) {  
        borderText.draw(canvas);  
        super.onDraw(canvas);  
    }  
      
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {  
        super.onLayout(changed, left, top, right, bottom);  
        borderText.layout(left, top, right, bottom);  
    }  
      
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        CharSequence borderContent = borderText.getText();  
        // Text is synced only during measure, so a text change reaches the outline on the next
        // measure pass; postInvalidate asks for a redraw to go with it.
        if (borderContent == null || !borderContent.equals(this.getText())) {  
            borderText.setText(getText());  
            this.postInvalidate();  
        }  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        borderText.measure(widthMeasureSpec, heightMeasureSpec);  
    }  
  
    /**
     * Accepts any string Color.parseColor understands, such as "#RRGGBB". An unparseable string
     * throws IllegalArgumentException.
     */
    public void setBorderColor(String color){
    	borderText.setTextColor(Color.parseColor(color));
    	this.invalidate();
    }
    
    @Override  
    public void setLayoutParams (ViewGroup.LayoutParams params){  
        super.setLayoutParams(params);  
        borderText.setLayoutParams(params);  
    }  
}
