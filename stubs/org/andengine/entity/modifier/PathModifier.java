// Stand-in for AndEngine GLES2's PathModifier: moves an entity along a path of points at an even speed over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class PathModifier extends DurationEntityModifier {
    private final Path mPath;

    /**
     * A path of one point puts the entity on that point here; AndEngine throws
     * IllegalArgumentException for fewer than two points.
     */
    public PathModifier(final float pDuration, final Path pPath) {
        super(pDuration);
        mPath = pPath;
    }

    @Override
    protected void onManagedUpdate(final float pPercentageDone, final IEntity pItem) {
        final float[] xs = mPath.mCoordinatesX, ys = mPath.mCoordinatesY;
        float distance = pPercentageDone * mPath.getLength();
        for (int i = 0; i < xs.length - 1; i++) {
            final float segment = (float) Math.hypot(xs[i + 1] - xs[i], ys[i + 1] - ys[i]);
            if (distance <= segment || i == xs.length - 2) {
                final float t = segment == 0 ? 1 : Math.min(1, distance / segment);
                pItem.setPosition(xs[i] + (xs[i + 1] - xs[i]) * t, ys[i] + (ys[i + 1] - ys[i]) * t);
                return;
            }
            distance -= segment;
        }
        pItem.setPosition(xs[0], ys[0]);
    }

    public static class Path {
        private final float[] mCoordinatesX, mCoordinatesY;

        /**
         * Arrays of unequal length are not rejected here, unlike AndEngine.
         */
        public Path(final float[] pCoordinatesX, final float[] pCoordinatesY) {
            mCoordinatesX = pCoordinatesX;
            mCoordinatesY = pCoordinatesY;
        }

        public float getLength() {
            float length = 0;
            for (int i = 0; i < mCoordinatesX.length - 1; i++) {
                length += (float) Math.hypot(mCoordinatesX[i + 1] - mCoordinatesX[i], mCoordinatesY[i + 1] - mCoordinatesY[i]);
            }
            return length;
        }
    }
}
