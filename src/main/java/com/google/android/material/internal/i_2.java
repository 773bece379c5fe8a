package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text width against a text appearance and caches the result until it is marked dirty;
 * the host is notified whenever the cached values stop being valid.
 */
public class i_2 {
   private WeakReference f;
   private final TextAppearanceFontCallback b;
   private TextAppearance g;
   private float d;
   private float c;
   private final TextPaint a;
   private boolean e;

   /**
    * Starts dirty, so the first width request always measures.
    */
   public i_2(b_2 host) {
      this.e = true;
      this.b = new TextAppearanceFontCallback() {
         public void onFontRetrievalFailed(int reason) {
            i_2.this.e = true;
            b_2 target = (b_2)i_2.this.f.get();
            if (target != null) {
               target.a();
            }

         }

         // Only async deliveries mark dirty and notify here; j does both itself after applying the
         // appearance.
         public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            if (!synchronous) {
               i_2.this.e = true;
               b_2 target = (b_2)i_2.this.f.get();
               if (target != null) {
                  target.a();
               }
            }

         }
      };
      this.a = new TextPaint(1);
      // Held weakly so this helper does not keep its host alive.
      this.f = new WeakReference((Object)null);
      this.i(host);
   }

   /**
    * Returns the font ascent as a positive height; the text only matters for null.
    */
   private float c(String text) {
      if (text == null) {
         return 0.0F;
      } else {
         float ascent = this.a.getFontMetrics().ascent;
         return Math.abs(ascent);
      }
   }

   private float d(CharSequence text) {
      return text == null ? 0.0F : this.a.measureText(text, 0, text.length());
   }

   private void h(String text) {
      this.c = this.d(text);
      this.d = this.c(text);
      this.e = false;
   }

   public TextAppearance e() {
      return this.g;
   }

   public TextPaint f() {
      return this.a;
   }

   /**
    * The text is only read when dirty; after a text change the caller must call k(true) or the old
    * width comes back.
    */
   public float g(String text) {
      if (!this.e) {
         return this.c;
      } else {
         this.h(text);
         return this.c;
      }
   }

   public void k(boolean dirty) {
      this.e = dirty;
   }

   public void i(b_2 host) {
      this.f = new WeakReference(host);
   }

   public void j(TextAppearance appearance, Context context) {
      // Same appearance is a no-op. Null clears it and still notifies the host, but leaves the
      // cached width as is.
      if (this.g != appearance) {
         this.g = appearance;
         if (appearance != null) {
            appearance.updateMeasureState(context, this.a, this.b);
            // Drawable state is copied onto the paint between q and p so that p sees the host's
            // current state.
            b_2 host = (b_2)this.f.get();
            if (host != null) {
               this.a.drawableState = host.getState();
            }

            appearance.updateDrawState(context, this.a, this.b);
            this.e = true;
         }

         b_2 host = (b_2)this.f.get();
         if (host != null) {
            host.a();
            host.onStateChange(host.getState());
         }

      }
   }

   /**
    * Needs an appearance already set through j.
    */
   public void l(Context context) {
      this.g.updateDrawState(context, this.a, this.b);
   }

   public interface b_2 {
      void a();

      int[] getState();

      boolean onStateChange(int[] state);
   }
}
