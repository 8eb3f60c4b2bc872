/*
 * Holds the atlas and skeleton paths of one Spine resource together with the libGDX file type used
 * to resolve them. The paths are final, while type starts as Absolute, so both paths are read as
 * absolute file-system paths unless a caller changes it.
 */
package com.misadex.ipspace.pd.view.pojo;

import com.badlogic.gdx.Files;

public class SpineResFilePath {

    public final String atlasPath;
    public final String skeletonPath;
    public Files.FileType type;

    public SpineResFilePath(String atlasPath, String skeletonPath) {
        this.atlasPath = atlasPath;
        this.skeletonPath = skeletonPath;
        type = Files.FileType.Absolute;
    }

    @Override
    public String toString() {
        return "SpineResFilePath{" +
                "atlas=" + atlasPath +
                ", skeleton=" + skeletonPath;
    }
}
