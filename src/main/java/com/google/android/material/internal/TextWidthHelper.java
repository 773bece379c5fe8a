/*
 * Measures a string's width and ascent height with a TextPaint styled from a TextAppearance,
 * caching both until the dirty flag is set. setTextAppearance applies measure and draw state to
 * the paint and marks the cache dirty, and fonts arriving later through the callback do the same.
 * The host is told through onTextSizeChange, and through onStateChange after an appearance change,
 * so it can re-measure. getTextWidth then recomputes from whatever text it is passed.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextWidthHelper {
   /**
    * Held weakly so the helper does not keep its host alive, and once the host is collected,
    * notifications are skipped.
    */
   private WeakReference<Host> hostReference;
   private final TextAppearanceFontCallback fontCallback;
   private TextAppearance textAppearance;
   private float textHeight;
   private float textWidth;
   private final TextPaint textPaint;
   /**
    * Starts true so the first getTextWidth measures.
    */
   private boolean textWidthDirty;

   public TextWidthHelper(Host host) {
      this.textWidthDirty = true;
      this.fontCallback = new TextAppearanceFontCallback() {
         // A failed font load is treated like a change: the cache is marked dirty and the host is
         // notified.
         public void onFontRetrievalFailed(int reason) {
            textWidthDirty = true;
            Host target = hostReference.get();
            if (target != null) {
               target.onTextSizeChange();
            }

         }

         // Only async deliveries mark dirty and notify here; setTextAppearance does both itself
         // after applying the appearance.
         public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            if (!synchronous) {
               textWidthDirty = true;
               Host target = hostReference.get();
               if (target != null) {
                  target.onTextSizeChange();
               }
            }

         }
      };
      this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      this.hostReference = new WeakReference<>(null);
      this.setHost(host);
   }

   /**
    * Height ignores the text's characters: any non-null string gives the absolute font ascent, so
    * an ascent of -11.1 gives 11.1, while null gives 0.
    */
   private float calculateTextHeight(String text) {
      if (text == null) {
         return 0.0F;
      } else {
         float ascent = this.textPaint.getFontMetrics().ascent;
         return Math.abs(ascent);
      }
   }

   private float calculateTextWidth(CharSequence text) {
      return text == null ? 0.0F : this.textPaint.measureText(text, 0, text.length());
   }

   /**
    * Both values are measured from the same text and the flag is cleared, so they stay consistent
    * until the next dirty.
    */
   private void refreshTextDimens(String text) {
      this.textWidth = this.calculateTextWidth(text);
      this.textHeight = this.calculateTextHeight(text);
      this.textWidthDirty = false;
   }

   public TextAppearance getTextAppearance() {
      return this.textAppearance;
   }

   public TextPaint getTextPaint() {
      return this.textPaint;
   }

   /**
    * The text is only read when dirty; after a text change the caller must call
    * setTextWidthDirty(true) or the old width comes back.
    */
   public float getTextWidth(String text) {
      if (!this.textWidthDirty) {
         return this.textWidth;
      } else {
         this.refreshTextDimens(text);
         return this.textWidth;
      }
   }

   public void setTextWidthDirty(boolean dirty) {
      this.textWidthDirty = dirty;
   }

   public void setHost(Host host) {
      this.hostReference = new WeakReference<>(host);
   }

   public void setTextAppearance(TextAppearance appearance, Context context) {
      // Passing the same instance again does nothing, not even notifying the host. Null clears the
      // appearance without touching the paint but still notifies.
      if (this.textAppearance != appearance) {
         this.textAppearance = appearance;
         if (appearance != null) {
            appearance.updateMeasureState(context, this.textPaint, this.fontCallback);
            // Drawable state is copied onto the paint between updateMeasureState and
            // updateDrawState so that updateDrawState sees the host's current state.
            Host host = this.hostReference.get();
            if (host != null) {
               this.textPaint.drawableState = host.getState();
            }

            appearance.updateDrawState(context, this.textPaint, this.fontCallback);
            this.textWidthDirty = true;
         }

         // The host is notified after the paint is updated, so a re-measure it triggers sees the
         // new appearance.
         Host host = this.hostReference.get();
         if (host != null) {
            host.onTextSizeChange();
            host.onStateChange(host.getState());
         }

      }
   }

   /**
    * Needs an appearance already set through setTextAppearance.
    */
   public void updateTextPaintDrawState(Context context) {
      this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
   }

   public interface Host {
      void onTextSizeChange();

      int[] getState();

      boolean onStateChange(int[] state);
   }
}
