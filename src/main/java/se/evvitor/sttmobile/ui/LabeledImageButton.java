package se.evvitor.sttmobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton whose art is a placeholder: it shows its content description as a word under the
 * image, so the word shows and hides with the button.
 */
public class LabeledImageButton extends ImageButton {

   private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public LabeledImageButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      paint.setColor(Color.BLACK);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
      // room for the word under the image
      setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) paint.getFontSpacing());
   }

   private String word() {
      return getContentDescription() == null ? "" : getContentDescription().toString();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int wordWidth = (int) paint.measureText(word()) + getPaddingLeft() + getPaddingRight();
      if (getMeasuredWidth() < wordWidth) {
         setMeasuredDimension(resolveSize(wordWidth, widthMeasureSpec), getMeasuredHeight());
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.drawText(word(), getWidth() / 2f, getHeight() - getPaddingBottom() - paint.ascent(), paint);
   }
}
