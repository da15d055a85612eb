// Stand-in for AndEngine's TMXLoader: reads a .tmx asset's XML (SAX) into a TMXTiledMap: layers sized in pixels
// (tiles times tile size), object groups and objects with their properties. Tile data and tilesets are not read,
// since nothing is drawn. A missing or unparsable file throws TMXLoadException.
package org.andengine.extension.tmx;

import android.content.res.AssetManager;
import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TMXLoader {
    private final AssetManager mAssetManager;
    private final VertexBufferObjectManager mVertexBufferObjectManager;

    /**
     * The texture manager and options are ignored because no tileset texture is loaded;
     * AndEngine's TMXLoader uses them to load each tileset's image.
     */
    public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager, final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
        mAssetManager = pAssetManager;
        mVertexBufferObjectManager = pVertexBufferObjectManager;
    }

    public TMXTiledMap loadFromAsset(final String pAssetPath) throws TMXLoadException {
        try (InputStream in = mAssetManager.open(pAssetPath)) {
            final TMXParser parser = new TMXParser();
            SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
            return parser.mTMXTiledMap;
        } catch (final IOException | SAXException | ParserConfigurationException e) {
            throw new TMXLoadException(e);
        }
    }

    private class TMXParser extends DefaultHandler {
        private final TMXTiledMap mTMXTiledMap = new TMXTiledMap();
        private int mTileWidth;
        private int mTileHeight;
        private TMXObjectGroup mTMXObjectGroup;
        private TMXObject mTMXObject;

        @Override
        public void startElement(final String pURI, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) {
            switch (pQualifiedName) {
                case "map":
                    mTileWidth = intAttribute(pAttributes, "tilewidth");
                    mTileHeight = intAttribute(pAttributes, "tileheight");
                    break;
                case "layer":
                    final TMXLayer layer = new TMXLayer(intAttribute(pAttributes, "width") * mTileWidth, intAttribute(pAttributes, "height") * mTileHeight, mVertexBufferObjectManager);
                    layer.setVisible(!"0".equals(pAttributes.getValue("visible")));
                    mTMXTiledMap.getTMXLayers().add(layer);
                    break;
                case "objectgroup":
                    mTMXObjectGroup = new TMXObjectGroup(pAttributes.getValue("name"));
                    mTMXTiledMap.getTMXObjectGroups().add(mTMXObjectGroup);
                    break;
                case "object":
                    mTMXObject = new TMXObject(pAttributes.getValue("name"), pAttributes.getValue("type"), intAttribute(pAttributes, "x"), intAttribute(pAttributes, "y"), intAttribute(pAttributes, "width"), intAttribute(pAttributes, "height"));
                    mTMXObjectGroup.getTMXObjects().add(mTMXObject);
                    break;
                // Only an open object or object group takes a property, so properties of a layer,
                // a tileset or the map itself are dropped here; AndEngine keeps layer and map
                // properties as well.
                case "property":
                    final TMXProperty property = new TMXProperty(pAttributes.getValue("name"), pAttributes.getValue("value"));
                    if (mTMXObject != null) {
                        mTMXObject.getTMXObjectProperties().add(property);
                    } else if (mTMXObjectGroup != null) {
                        mTMXObjectGroup.getTMXObjectGroupProperties().add(property);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void endElement(final String pURI, final String pLocalName, final String pQualifiedName) {
            if (pQualifiedName.equals("object")) {
                mTMXObject = null;
            } else if (pQualifiedName.equals("objectgroup")) {
                mTMXObjectGroup = null;
            }
        }

        private int intAttribute(final Attributes pAttributes, final String pName) {
            final String value = pAttributes.getValue(pName);
            return value == null ? 0 : Integer.parseInt(value);
        }
    }
}
