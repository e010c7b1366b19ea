/*
 * Read-only holder of the settings that ImageGenerator reads from its merged properties: output
 * type, background image source, margin, and the product, version and legal LabelTemplates. One
 * instance feeds both the left-to-right and the right-to-left RootImage builds, so the two differ
 * only by the source path and logo placement.
 */
package com.norbevia.localizationkit.extension.i18nimage;

public class ImageTemplate {
    private String type = null;
    private String name = null;
    private String src = null;
    private int margin = 0;
    private LabelTemplate productTemplate = null;
    private LabelTemplate versionTemplate = null;
    private LabelTemplate legalTemplate = null;
    private boolean notForResale = false;

    /**
     * The margin is in pixels and is the inset that labels and logos keep from the image edges;
     * for example, a margin of 10 on a 400-pixel-wide image gives labels a wrap width of 380.
     */
    public ImageTemplate(String type, String src, int margin, LabelTemplate productTemplate, LabelTemplate versionTemplate, LabelTemplate legalTemplate) {
        this.type = type;
        this.src = src;
        this.margin = margin;
        this.productTemplate = productTemplate;
        this.versionTemplate = versionTemplate;
        this.legalTemplate = legalTemplate;
    }

    public String getName(){
        return name;
    }

    public String getType(){
        return type;
    }

    public String getSrc(){
        return src;
    }

    public int getMargin(){
        return margin;
    }

    public LabelTemplate getProductTemplate(){
        return productTemplate;
    }

    public LabelTemplate getVersionTemplate(){
        return versionTemplate;
    }

    public LabelTemplate getLegalTemplate(){
        return legalTemplate;
    }

    public boolean isNotForResale(){
        return notForResale;
    }
}
