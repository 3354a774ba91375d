/*
 * Maps a KML document onto plain Java objects for the Simple XML framework, which fills the
 * annotated fields when it reads a <kml> stream. Data nests from Kml through Document, whose lists
 * hold Style, StyleMap and Folder entries. Each Folder holds Placemark entries, which carry a
 * Point or a Polygon whose outer LinearRing keeps its coordinates as raw text. Styles connect to
 * placemarks only through id strings, so the caller resolves a styleUrl against Style or StyleMap
 * ids. Every mapped element and attribute is optional, so any level of the tree can come back
 * null.
 */
package com.dalsanex.rougefm.object;

import androidx.annotation.Keep;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "kml")
@Keep
public class Kml {
/**
 * Filled from the single <Document> child. With required=false a file without it leaves this null,
 * so callers check it before calling getDocument().getFolder().
 */
@Element(name = "Document", required = false)
@Keep
Document document;
/**
 * Has no XML annotation, so the framework does not bind it, and it holds only what setTextValue
 * stores.
 */
String textValue;

public Document getDocument(){
 return document;
}

public String getTextValue(){
 return textValue;
}

public void setDocument(Document document){
 this.document=document;
}

public void setTextValue(String textValue){
 this.textValue=textValue;
}






    /**
     * Wraps the <text> child of a BalloonStyle, and the balloon content itself sits in
     * Text.cdataSection. Reaching it takes getBalloonStyle().getText().getCdataSection(), with a
     * null check at each step.
     */
    public static class BalloonStyle {
        @Element(name = "text", required = false)
        @Keep
        Text text;

        public Text getText() {
            return text;
        }

        public void setText(Text text) {
            this.text = text;
        }
    }
    /**
     * A named group of placemarks. Document can hold several, so walking every placemark loops
     * over getFolder() and then over each getPlacemark(), skipping null lists.
     */
    public static class Folder {
        /**
         * inline=true means the <Placemark> elements sit directly inside <Folder> with no wrapper
         * element, and each one becomes one list entry. When the folder has none, the list stays
         * null rather than empty.
         */
        @ElementList(name = "Placemark",entry = "Placemark",inline = true,required = false)
        @Keep
        List<Placemark> placemark;
        @Element(name = "name", required = false)
        @Keep
        String name;

        public List<Placemark> getPlacemark() {
            return placemark;
        }

        public String getName() {
            return name;
        }

        public void setPlacemark(List<Placemark> placemark) {
            this.placemark = placemark;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Each sub-style is optional and independent of the others. A style can set only IconStyle,
     * for example, and the other four getters then return null.
     */
    public static class Style {
        /**
         * For a local reference, a Placemark or Pair points at this style with a styleUrl of "#"
         * plus this id. Matching needs the leading "#" removed, so "#sunny" matches id "sunny".
         */
        @Attribute(name = "id", required = false)
        @Keep
        String id;
        @Element(name = "BalloonStyle", required = false)
        @Keep
        BalloonStyle balloonStyle;
        @Element(name = "IconStyle", required = false)
        @Keep
        IconStyle iconStyle;
        @Element(name = "LabelStyle", required = false)
        @Keep
        LabelStyle labelStyle;
        @Element(name = "LineStyle", required = false)
        @Keep
        LineStyle lineStyle;
        @Element(name = "PolyStyle", required = false)
        @Keep
        PolyStyle polyStyle;

        public String getId() {
            return id;
        }

        public BalloonStyle getBalloonStyle() {
            return balloonStyle;
        }

        public IconStyle getIconStyle() {
            return iconStyle;
        }

        public LabelStyle getLabelStyle() {
            return labelStyle;
        }

        public LineStyle getLineStyle() {
            return lineStyle;
        }

        public PolyStyle getPolyStyle() {
            return polyStyle;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setBalloonStyle(BalloonStyle balloonStyle) {
            this.balloonStyle = balloonStyle;
        }

        public void setIconStyle(IconStyle iconStyle) {
            this.iconStyle = iconStyle;
        }

        public void setLabelStyle(LabelStyle labelStyle) {
            this.labelStyle = labelStyle;
        }

        public void setLineStyle(LineStyle lineStyle) {
            this.lineStyle = lineStyle;
        }

        public void setPolyStyle(PolyStyle polyStyle) {
            this.polyStyle = polyStyle;
        }
    }
    public static class Text {
        /**
         * Written fully qualified because the enclosing class is itself named Text and would
         * shadow an imported annotation. It binds the character content of the element, which an
         * XML parser delivers the same way whether it was written as plain text or inside a CDATA
         * section.
         */
        @org.simpleframework.xml.Text(required = false)
        @Keep
        String cdataSection;

        public String getCdataSection() {
            return cdataSection;
        }

        public void setCdataSection(String cdataSection) {
            this.cdataSection = cdataSection;
        }
    }

    /**
     * Groups alternative styles under one id. A styleUrl that names this id reaches a concrete
     * Style only through one of the Pairs, so resolving it takes two lookups.
     */
    public static class StyleMap {
        @Attribute(name = "id", required = false)
        @Keep
        String id;
        /**
         * Inline list of sibling <Pair> elements, which is null when the map has none.
         */
        @ElementList(name = "Pair",entry = "Pair",inline = true,required = false)
        @Keep
        List<Pair> pair;

        public String getId() {
            return id;
        }

        public List<Pair> getPair() {
            return pair;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPair(List<Pair> pair) {
            this.pair = pair;
        }
    }

    public static class Pair {
        /**
         * The key is kept as text, normally "normal" or "highlight" in KML. Nothing here checks
         * it, so callers compare the string themselves.
         */
        @Element(name = "key", required = false)
        @Keep
        String key;
        /**
         * Points at a Style id in "#id" form and is resolved against Document.getStyle() the same
         * way as Placemark.styleUrl.
         */
        @Element(name = "styleUrl", required = false)
        @Keep
        String styleUrl;

        public String getKey() {
            return key;
        }

        public String getStyleUrl() {
            return styleUrl;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setStyleUrl(String styleUrl) {
            this.styleUrl = styleUrl;
        }
    }

    /**
     * Polygon and Point are read independently, and the code neither requires one nor forbids
     * both. Callers test each getter for null to learn which geometry arrived.
     */
    public static class Placemark {

        @Element(name = "description", required = false)
        @Keep
        String description;
        @Element(name = "name", required = false)
        @Keep
        String name;
        @Element(name = "Polygon", required = false)
        @Keep
        Polygon polygon;
        @Element(name = "Point", required = false)
        @Keep
        Point point;
        /**
         * Points at a Style or StyleMap id, usually as "#" plus the id. When it names a StyleMap,
         * the caller continues through that map's Pairs to reach a Style.
         */
        @Element(name = "styleUrl", required = false)
        @Keep
        String styleUrl;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public Polygon getPolygon() {
            return polygon;
        }


        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPolygon(Polygon polygon) {
            this.polygon = polygon;
        }

        public void setStyleUrl(String styleUrl) {
            this.styleUrl = styleUrl;
        }

        public Point getPoint() {
            return point;
        }

        public void setPoint(Point point) {
            this.point = point;
        }

        public String getStyleUrl() {
            return styleUrl;
        }
    }

    public static class Point{
        /**
         * Kept as raw text in KML order, longitude,latitude[,altitude]. For example,
         * "2.35,48.85,0" splits on commas into longitude 2.35 and latitude 48.85, so the longitude
         * comes first.
         */
        @Element(name = "coordinates",required = false)
        @Keep
        String coordinates;

        public String getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(String coordinates) {
            this.coordinates = coordinates;
        }
    }
    /**
     * Only the outer boundary is mapped here. It is reached as
     * getOuterBoundaryIs().getLinearRing().getCoordinates(), and any link in that chain may be
     * null.
     */
    public static class Polygon {
        @Element(name = "outerBoundaryIs", required = false)
        @Keep
        OuterBoundaryIs outerBoundaryIs;

        public OuterBoundaryIs getOuterBoundaryIs() {
            return outerBoundaryIs;
        }

        public void setOuterBoundaryIs(OuterBoundaryIs outerBoundaryIs) {
            this.outerBoundaryIs = outerBoundaryIs;
        }
    }

    public static class OuterBoundaryIs {
        @Element(name = "LinearRing", required = false)
        @Keep
        LinearRing linearRing;

        public LinearRing getLinearRing() {
            return linearRing;
        }

        public void setLinearRing(LinearRing linearRing) {
            this.linearRing = linearRing;
        }
    }

    public static class LinearRing {
        /**
         * Raw text of whitespace-separated tuples. For example, "1,2,0 3,4,0 1,2,0" gives three
         * longitude,latitude,altitude points. KML closes a ring by repeating the first point, so
         * the last tuple usually equals the first.
         */
        @Element(name = "coordinates", required = false)
        @Keep
        String coordinates;
        /**
         * Kept as text, which KML writes as "0" or "1", so callers parse it before use.
         */
        @Element(name = "tessellate", required = false)
        @Keep
        String tessellate;

        public String getCoordinates() {
            return coordinates;
        }

        public String getTessellate() {
            return tessellate;
        }

        public void setCoordinates(String coordinates) {
            this.coordinates = coordinates;
        }

        public void setTessellate(String tessellate) {
            this.tessellate = tessellate;
        }
    }

    public static class PolyStyle {
        /**
         * KML colour text is hex in alpha, blue, green, red order, so "ff0000ff" is opaque red.
         * Converting it to an Android ARGB int needs the blue and red bytes swapped, giving
         * 0xffff0000.
         */
        @Element(name = "color", required = false)
        @Keep
        String color;
        /**
         * This flag and outline arrive as text, with "1" meaning draw and "0" meaning skip. Null
         * means the element was absent, and the KML default of drawing then applies.
         */
        @Element(name = "fill", required = false)
        @Keep
        String fill;
        @Element(name = "outline", required = false)
        @Keep
        String outline;

        public String getColor() {
            return color;
        }

        public String getFill() {
            return fill;
        }

        public String getOutline() {
            return outline;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setFill(String fill) {
            this.fill = fill;
        }

        public void setOutline(String outline) {
            this.outline = outline;
        }

    }

    public static class LineStyle {
        @Element(name = "color", required = false)
        @Keep
        String color;
        /**
         * Line width in pixels, kept as text such as "2.5", which callers parse; it is null when
         * absent.
         */
        @Element(name = "width", required = false)
        @Keep
        String width;

        public String getColor() {
            return color;
        }

        public String getWidth() {
            return width;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setWidth(String width) {
            this.width = width;
        }
    }

    /**
     * Only the label scale is mapped, as a text multiplier such as "1.1", where 1 is normal size.
     */
    public static class LabelStyle {
        @Element(name = "scale", required = false)
        @Keep
        String scale;

        public String getScale() {
            return scale;
        }

        public void setScale(String scale) {
            this.scale = scale;
        }
    }

    public static class Icon {
        /**
         * Image location exactly as written in the file, which may be a full URL or a path
         * relative to the KML; nothing here resolves it.
         */
        @Element(name = "href", required = false)
        @Keep
        String href;

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    /**
     * color uses the same format as PolyStyle.color, and scale is a text multiplier. hotSpot marks
     * which point of the image sits on the coordinate.
     */
    public static class IconStyle {
        @Element(name = "Icon", required = false)
        @Keep
        Icon icon;

        @Element(name = "color", required = false)
        @Keep
        String color;
        @Element(name = "scale", required = false)
        @Keep
        String scale;
        @Element(name = "hotSpot", required = false)
        @Keep
        HotSpot hotSpot;

        public Icon getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        public void setIcon(Icon icon) {
            this.icon = icon;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getScale() {
            return scale;
        }

        public void setScale(String scale) {
            this.scale = scale;
        }

        public HotSpot getHotSpot() {
            return hotSpot;
        }

        public void setHotSpot(HotSpot hotSpot) {
            this.hotSpot = hotSpot;
        }
    }

    public static class HotSpot {
        /**
         * Read as Integer, so a whole number such as x="16" with xunits="pixels" converts. A
         * fractional value such as x="0.5" with xunits="fraction" cannot become an Integer, and
         * the conversion fails.
         */
        @Attribute(name = "x",required = false)
        @Keep
        Integer x;
        @Attribute(name = "xunits",required = false)
        @Keep
        String xunits;
        @Attribute(name = "y",required = false)
        @Keep
        Integer y;
        @Attribute(name = "yunits",required = false)
        @Keep
        String yunits;

        public Integer getX() {
            return x;
        }

        public String getXunits() {
            return xunits;
        }

        public Integer getY() {
            return y;
        }

        public String getYunits() {
            return yunits;
        }

        public void setX(Integer x) {
            this.x = x;
        }

        public void setXunits(String xunits) {
            this.xunits = xunits;
        }

        public void setY(Integer y) {
            this.y = y;
        }

        public void setYunits(String yunits) {
            this.yunits = yunits;
        }
    }

    /**
     * Top container under the root. Its three lists are filled independently from sibling elements
     * in any mix, and each list is null when the file has none of that element.
     */
    public static class Document {
        @Element(name = "name", required = false)
        @Keep
        String name;
        @Element(name = "description", required = false)
        @Keep
        String description;
        @ElementList(name = "StyleMap",entry = "StyleMap",inline = true,required = false)
        @Keep
        List<StyleMap> styleMap;
        @ElementList(name = "Folder", entry = "Folder",inline = true,required = false)
        @Keep
        List<Folder> folder;
        @ElementList(name = "Style",entry = "Style",inline = true,required = false)
        @Keep
        List<Style> style;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the stored list itself, so any change to it alters this Document.
         */
        public List<StyleMap> getStyleMap() {
            return styleMap;
        }

        public List<Folder> getFolder() {
            return folder;
        }

        public List<Style> getStyle() {
            return style;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setStyleMap(List<StyleMap> styleMap) {
            this.styleMap = styleMap;
        }

        public void setFolder(List<Folder> folder) {
            this.folder = folder;
        }

        public void setStyle(List<Style> style) {
            this.style = style;
        }
    }

}
