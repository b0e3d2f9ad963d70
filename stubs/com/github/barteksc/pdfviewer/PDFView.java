package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for android-pdf-viewer's PDFView (a PDF renderer, not served): a plain view that takes
 * the document the app names and renders nothing.
 */
public class PDFView extends View {
    private String assetName;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** The document chosen for the view; load() hands it over. */
    public class Configurator {
        private final String name;

        Configurator(String name) {
            this.name = name;
        }

        public void load() {
            assetName = name;
        }
    }
}
