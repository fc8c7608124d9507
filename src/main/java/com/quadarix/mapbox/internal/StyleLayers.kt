/*
 * Builds the list of QuadaRix style layers in drawing order, each tied to a layer id from MPLayers
 * and a source from Sources. Floor plan, walls and extrusions have sources of their own. Areas, 3D
 * and 2D models, labels and POIs all share Sources.GEOJSON and are told apart by each layer's
 * filter. Most paint and layout values are data-driven expressions reading feature properties, so
 * changing a feature's properties restyles it without touching the layer. The two route lines get
 * no styling here; their colour and width are set later on the added layers by id.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.all
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.any
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.eq
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.get
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.image
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.interpolate
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.ModelLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.quadarix.mapbox.MPLayers

/**
 * The QuadaRix layers, bottom first, each styled from its features' properties (written by
 * [MapProvider]) and filtered to its kind of feature. The route layers are styled by the route
 * renderer; the positioning layers by [PositionPresenter].
 */
internal fun quadaRixLayers(): List<Layer> = listOf(
    FillLayer(MPLayers.FLOORPLAN_FILL, Sources.FLOORPLAN).apply {
        // Colour and opacity are read from each feature, so one layer draws every floor plan
        // polygon in its own style.
        fillColor(get(FillColorLookup))
        fillOpacity(get(FillOpacityLookup))
    },
    LineLayer(MPLayers.FLOORPLAN_LINE, Sources.FLOORPLAN).apply {
        lineColor(get(StrokeColorKey))
        lineOpacity(get(StrokeOpacityExpression))
        lineWidth(get(StrokeWidthKey))
    },
    FillLayer(MPLayers.AREA_FILL, Sources.GEOJSON).apply {
        // The area fill and outline use the same filter, so a feature drawn as an area gets both;
        // features with a higher sort key draw above overlapping ones with a lower key.
        filter(eq(PolygonFlagTrueCheck))
        fillColor(get(FillColorGetExpression))
        fillOpacity(get(GetFillOpacity))
        fillSortKey(get(GetSortKey))
    },
    LineLayer(MPLayers.AREA_LINE, Sources.GEOJSON).apply {
        filter(eq(PolygonFlagTrueCheck))
        lineColor(get(GetStrokeColor))
        lineOpacity(get(GetStrokeOpacity))
        lineWidth(get(GetStrokeWidth))
        lineSortKey(get(SortKeyOrderExpression))
    },
    FillExtrusionLayer(MPLayers.WALL, Sources.WALL).apply {
        // Colour and extrusion height are read per feature, so each wall or extrusion rises to its
        // own height.
        fillExtrusionColor(get(ColorLiteralExpression))
        fillExtrusionHeight(get(HeightExpression))
    },
    FillExtrusionLayer(MPLayers.EXTRUSION, Sources.EXTRUSION).apply {
        fillExtrusionColor(get(ColorValueExpression))
        fillExtrusionHeight(get(HeightKeyExpression))
    },
    ModelLayer(MPLayers.MODEL_3D, Sources.GEOJSON).apply {
        // The model id read from the feature must name a model already added to the style;
        // rotation and scale are also per feature.
        filter(eq(Is3DFeatureEqualsExpression))
        modelId(get(Model3DIdExpression))
        modelRotation(get(Model3DRotationExpression))
        modelScale(get(Model3DScaleExpression))
    },
    LineLayer(MPLayers.STATIC_ROUTE_LINE, Sources.STATIC_ROUTE),
    LineLayer(MPLayers.ANIMATED_ROUTE_LINE, Sources.ANIMATED_ROUTE),
    // circleSize is the accuracy radius in pixels at zoom 22, scaled by 2^(zoom - 22)
    CircleLayer(MPLayers.POSITIONING_CIRCLE, Sources.POSITIONING_CIRCLE_FILL).apply {
        circleRadius(interpolate(CircleSizeZoomInterpolation))
    },
    SymbolLayer(MPLayers.MODEL_2D, Sources.GEOJSON).apply {
        filter(eq(Is2DFeatureEqualsExpression))
        // The icon image name is read from the feature, so that image must already be in the style
        // for the icon to draw.
        iconImage(image(ImageFromModel2DImageIdExpression))
        iconRotate(get(Model2DBearingGetExpression))
        iconSize(interpolate(ZoomScaleInterpolation))
        symbolSortKey(get(SortKeyLookupExpression))
    },
    SymbolLayer(MPLayers.FLAT_LABEL, Sources.GEOJSON).apply {
        // Rotation is read from each feature, so flat labels can each turn to their own angle.
        filter(eq(FlatLabelTypeMatch))
        iconImage(image(IconIdImage))
        iconAnchor(get(IconPlacementProperty))
        textField(get(FormattedLabelExpression))
        textSize(interpolate(LabelSizeZoomInterpolation))
        textColor(get(LabelColorLookupExpression))
        textHaloColor(get(LabelHaloColorLookupExpression))
        textHaloWidth(get(LabelHaloWidthKey))
        textHaloBlur(get(LabelHaloBlurKey))
        textMaxWidth(get(LabelMaxWidthCapExpression))
        textRotate(get(LabelBearingKey))
        symbolSortKey(get(SortKeyGetExpression))
    },
    SymbolLayer(MPLayers.GRAPHIC_LABEL, Sources.GEOJSON).apply {
        // Every equality in the block must hold, unlike the POI layer, whose filter accepts a
        // feature when any of its checks holds.
        filter(all(EqualityChecksBlock))
        iconImage(image(LabelGraphicImage))
        textField(get(FormattedLabelKey))
        textSize(get(LabelSizeExpression))
        textColor(get(LabelColorExpression))
        textOpacity(get(LabelOpacityGetExpression))
        textHaloColor(get(LabelHaloColorGetExpression))
        textHaloWidth(get(HaloWidthGetExpression))
        textHaloBlur(get(LabelHaloBlurGetExpression))
        // Max width is picked per feature by a match expression rather than read straight from a
        // property.
        textMaxWidth(match(LabelMaxWidthOrNoLimitExpression))
        symbolSortKey(get(SortKeyExpression))
    },
    SymbolLayer(MPLayers.GRAPHIC_LABEL_NO_COLLISION, Sources.GEOJSON).apply {
        // A feature must pass all three checks; the third compares a feature property with true
        // inline.
        filter(all {
            eq(LabelTypeIsGraphic)
            eq(HasCollisionIsFalse)
            eq { get(GetIsFeatureAttributeValue); literal(true) }
        })
        iconImage(image(LabelGraphicImage))
        // Icons and text in this layer are not hidden by collisions with other symbols; layers
        // without these settings keep the default and drop colliding symbols.
        iconAllowOverlap(true)
        textAllowOverlap(true)
        textField(get(FormattedLabelLookup))
        textSize(get(LabelSizeGetExpression))
        textColor(get(LabelColorGetExpression))
        textOpacity(get(LabelOpacityExpression))
        textHaloColor(get(LabelHaloColorValueExpression))
        textHaloWidth(get(LabelHaloWidthLookupExpression))
        textHaloBlur(get(LabelHaloBlurValueExpression))
        textMaxWidth(match(LabelMaxWidthOrNoLimit))
        symbolSortKey(get(SortKeyProperty))
    },
    SymbolLayer(MPLayers.POI, Sources.GEOJSON).apply {
        filter(any(PoiFilterAnyCheck))
        iconImage(image(IconIdImageLookup))
        iconAnchor(get(IconPlacementKey))
        iconOpacity(get(IconOpacityKey))
        // The text is chosen by a match expression, so what is shown can depend on a feature
        // property; the offset below moves the text away from its anchor.
        textField(match(FloatingLabelTypeMatch))
        textSize(get(LabelSizeKeyExpression))
        textColor(get(GetLabelColor))
        textOpacity(get(GetLabelOpacity))
        textHaloColor(get(LabelHaloColorExpression))
        textHaloWidth(get(LabelHaloWidthExpression))
        textHaloBlur(get(LabelHaloBlurExpression))
        textMaxWidth(match(LabelMaxWidthOrNoLimitMatch))
        textOffset(get(LabelOffsetLookup))
        symbolSortKey(get(SortKeyLookup))
    },
    SymbolLayer(MPLayers.POI_NO_COLLISION, Sources.GEOJSON).apply {
        // Same styling inputs as the POI layer, but matched by an all-filter and with overlap
        // allowed.
        filter(all(AllMatchCheck))
        iconImage(image(IconIdImageLookupAlt))
        iconAnchor(get(IconPlacementLookup))
        iconOpacity(get(IconOpacityLookup))
        // Placed after POI, so these symbols draw above it and are not removed by collisions.
        iconAllowOverlap(true)
        textAllowOverlap(true)
        textField(match(LabelTypeMatchExpression))
        textSize(get(LabelSizeValueExpression))
        textColor(get(GetLabelColorValue))
        textOpacity(get(LabelOpacityLookup))
        textHaloColor(get(LabelHaloColorKeyExpression))
        textHaloWidth(get(LabelHaloWidthKeyExpression))
        textHaloBlur(get(LabelHaloBlurKeyExpression))
        textMaxWidth(match(LabelMaxWidthOrNoLimitMatchExpression))
        symbolSortKey(get(SortKeyLookupAlt))
    },
    SymbolLayer(MPLayers.ROUTEMARKER, Sources.ROUTEMARKER).apply {
        // Drawn from Sources.ROUTEMARKER, which RouteRenderer fills with one point feature per
        // marker and whose images it adds to the style.
        iconImage(image(IconImageLookup))
        textField(get(FormattedLabelLiteral))
        textMaxWidth(get(LabelMaxWidthTextExpression))
    },
    SymbolLayer(MPLayers.POSITIONING_POI, Sources.POSITIONING_CIRCLE_CENTER).apply {
        // The icon name is a fixed string rather than a feature property, so every positioning
        // feature shows the same image, which must be in the style under that name.
        iconImage(Sources.POSITIONING_ICON)
    }
)
