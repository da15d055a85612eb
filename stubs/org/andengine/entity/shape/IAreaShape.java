// Stand-in for AndEngine GLES2's IAreaShape: a shape with a width and a height.
package org.andengine.entity.shape;

public interface IAreaShape extends IShape {
    float getWidth();

    float getHeight();

    float getWidthScaled();

    float getHeightScaled();

    void setWidth(float pWidth);

    void setHeight(float pHeight);
}
