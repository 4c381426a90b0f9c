/*
 * Lays out screens on a fixed 1920 by 1080 design canvas of lp units and scales lp positions and
 * sizes to the device's real pixel dimensions. The conversion functions turn lp into dp or sp.
 * Modifier.lp applies them as offset plus size, and the background, text, image and button
 * composables build on that modifier. Text helpers default to the bundled MinSans family in bold,
 * centred, with font padding removed. A persisted flag chooses the border stroke drawn around each
 * lp-placed box.
 */
package com.alrolor.prc2.data.task

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.alrolor.prc2.R
import com.alrolor.prc2.data.ProfileManager

class PrcCompose {
    companion object {
        private const val CLASS_NAME = "PrcCompose::"

        /**
         * Size of the design canvas in lp; every conversion divides by these, so lp positions map
         * proportionally onto any screen resolution.
         */
        const val bg_width = 1920
        const val bg_height = 1080
        /**
         * Canvas centre, 960 by 540.
         */
        const val bg_center_x = bg_width / 2
        const val bg_center_y = bg_height / 2

        /**
         * Maps each weight to its bundled MinSans resource, so a FontWeight argument picks the
         * matching file; every entry is upright.
         */
        val minSansFont = FontFamily(
            Font(R.font.minsans_thin, FontWeight.Thin, FontStyle.Normal),
            Font(R.font.minsans_extralight, FontWeight.ExtraLight, FontStyle.Normal),
            Font(R.font.minsans_light, FontWeight.Light, FontStyle.Normal),
            Font(R.font.minsans_regular, FontWeight.Normal, FontStyle.Normal),
            Font(R.font.minsans_medium, FontWeight.Medium, FontStyle.Normal),
            Font(R.font.minsans_semibold, FontWeight.SemiBold, FontStyle.Normal),
            Font(R.font.minsans_bold, FontWeight.Bold, FontStyle.Normal),
            Font(R.font.minsans_extrabold, FontWeight.ExtraBold, FontStyle.Normal),
            Font(R.font.minsans_black, FontWeight.Black, FontStyle.Normal),
        )

        private const val IS_DEBUG_BORDER_KEY = "${CLASS_NAME}isDebugBorder"
        /**
         * Starts from what ProfileManager returns for the key, with false passed as default; the
         * setter stores a new value before updating the backing field.
         */
        var isDebugBorder: Boolean = ProfileManager.getPutBoolean(IS_DEBUG_BORDER_KEY, false)
            set(value) {
                ProfileManager.putBoolean(IS_DEBUG_BORDER_KEY, value)
                field = value
            }
        /**
         * Read once when the companion is initialised, so changing isDebugBorder alters this
         * stroke only after the process restarts. 0.dp is Compose's hairline width, a one-pixel
         * line; a negative width draws no border.
         */
        val debugBorder: BorderStroke = BorderStroke(if (isDebugBorder) 0.dp else (-1).dp, Color(0xFF6650A4))
    }
}

/**
 * Takes the fraction of the 1920-lp canvas width, multiplies it by the screen width in pixels and
 * divides by density. Example: 960 lp on a 1280-pixel-wide screen at density 2 gives 0.5 × 1280 /
 * 2 = 320 dp. Without toFloat, the integer division would truncate to zero.
 */
@Composable
fun lpXToDpX(lpx: Int) : Dp {
    val context = LocalContext.current
    return (lpx / PrcCompose.bg_width.toFloat() * context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).dp
}

/**
 * Vertical counterpart, scaled against the 1080-lp canvas height and the screen height in pixels.
 */
@Composable
fun lpYToDpY(lpy: Int) : Dp {
    val context = LocalContext.current
    return (lpy / PrcCompose.bg_height.toFloat() * context.resources.displayMetrics.heightPixels / context.resources.displayMetrics.density).dp
}

/**
 * Widths and heights scale the same way as x and y positions, so these only delegate.
 */
@Composable
fun lpWToDpW(lpw: Int) : Dp = lpXToDpX(lpw)

@Composable
fun lpHToDpH(lph: Int) : Dp = lpYToDpY(lph)

/**
 * Converts an lp height to sp so that text height follows the scaled canvas and ignores the user's
 * font scale. Dividing by scaledDensity cancels the scaling applied when sp becomes pixels,
 * leaving dp × density pixels. Example: at density 2 and scaledDensity 2.6, 50 dp becomes 50 × 2 /
 * 2.6 ≈ 38.5 sp, which renders as 100 pixels.
 */
@Composable
fun lpToSp(lp: Int): TextUnit {
    val context = LocalContext.current
    val dp = lpYToDpY(lp).value
    return (dp * context.resources.displayMetrics.density / context.resources.displayMetrics.scaledDensity).sp
}

/**
 * Needed because this extension and lpToSp(Int) would both compile to a static lpToSp(int) method.
 */
@JvmName("intLpToSp")
@Composable
fun Int.lpToSp(): TextUnit = lpToSp(this)


/**
 * composed is used because the lp conversions are composables that read LocalContext.
 */
fun Modifier.lp(
    x: Int,
    y: Int,
    width: Int,
    height: Int
): Modifier = composed {

    // Offset comes first, so size and border apply to the shifted box; offset moves drawing only
    // and takes no space from siblings.
    this.offset(lpXToDpX(x), lpYToDpY(y))
        .size(lpWToDpW(width), lpHToDpH(height))
        .border(PrcCompose.debugBorder)
}

/**
 * Covers the whole canvas with the drawable, which FillBounds stretches regardless of its aspect
 * ratio.
 */
@Composable
fun PrcImageBg(
    @DrawableRes bgId: Int,
    contents: @Composable () -> Unit
) =
    Box(modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height)) {
        Image(
            painter = painterResource(id = bgId),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // Invoked after the image, so the Box stacks the contents on top of it.
        contents.invoke()
    }

/**
 * Unlike material3 Text, it defaults to bold, centred MinSans, and its style turns font padding
 * off so the glyphs sit closer to the lp box. In this overload, modifier, color and fontSize must
 * be passed.
 */
@Composable
fun PrcText(
    text: AnnotatedString,
    modifier: Modifier,
    color: Color,
    fontSize: TextUnit,
    fontStyle: FontStyle?= FontStyle.Normal,
    fontWeight: FontWeight?= FontWeight.Bold,
    fontFamily: FontFamily?= PrcCompose.minSansFont,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration?= null,
    textAlign: TextAlign?= TextAlign.Center,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Visible,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    inlineContent: Map<String, InlineTextContent> = mapOf(),
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        inlineContent = inlineContent,
        onTextLayout = onTextLayout,
        style = style
    )
}

/**
 * String overload with the same defaults; it has no inlineContent, and every parameter except text
 * is optional.
 */
@Composable
fun PrcText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle?= FontStyle.Normal,
    fontWeight: FontWeight?= FontWeight.Bold,
    fontFamily: FontFamily?= PrcCompose.minSansFont,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration?= null,
    textAlign: TextAlign?= TextAlign.Center,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Visible,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        onTextLayout = onTextLayout,
        style = style
    )
}

/**
 * Uses an empty content description and FillBounds scaling by default; arguments are passed
 * positionally in Image's parameter order.
 */
@Composable
fun PrcImage(
    @DrawableRes resId: Int,
    modifier: Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.FillBounds,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null
) {
    Image(
        painterResource(id = resId),
        "",
        modifier,
        alignment,
        contentScale,
        alpha,
        colorFilter
    )
}

/**
 * Places text in the lp rectangle x, y, w, h enlarged by extraW and extraH on every side. Example:
 * x = 100, w = 200 and the default extraW = 20 give a text area from 80 to 320 lp. wrapContentSize
 * lets the text take its natural size within that area and positions it by alignment, so text can
 * spill into the margin. A fontSize of 0 makes the font size equal to the box height h.
 */
@Composable
fun PrcFitText(
    x: Int,
    y: Int,
    w: Int,
    h: Int,
    text: AnnotatedString,
    color: Color,
    fontSize: Int = 0,   // 0 uses the height h
    textAlign: TextAlign = TextAlign.Center,
    extraW: Int = 20,
    extraH: Int = 20,
    alignment: Alignment = Alignment.Center,
    alpha: Float = DefaultAlpha
) {
    Box {
        // Empty box at the nominal rectangle; when the debug border is on, it outlines the
        // intended area, apart from the larger text area.
        Box(Modifier.lp(x, y, w, h)) {}

        // alpha comes before wrapContentSize, so it fades the whole text.
        Text(text,
            Modifier.offset(
                lpXToDpX(x-extraW),
                lpYToDpY(y-extraH)
            )
                .size(
                    lpWToDpW(extraW*2+w),
                    lpHToDpH(extraH*2+h)
                )
                .border(PrcCompose.debugBorder).alpha(alpha)
                .wrapContentSize(align = alignment)
            ,
            color = color,
            fontSize = lpToSp( if (fontSize == 0) h else fontSize),
            fontWeight = FontWeight.Bold,
            fontFamily = PrcCompose.minSansFont,
            textAlign = textAlign,
            overflow = TextOverflow.Visible,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Wraps the string in an AnnotatedString; this overload takes no alpha, so the default is used.
 */
@Composable
fun PrcFitText(
    x: Int,
    y: Int,
    w: Int,
    h: Int,
    text: String,
    color: Color,
    fontSize: Int = 0,   // 0 uses the height h
    textAlign: TextAlign = TextAlign.Center,
    extraW: Int = 20,
    extraH: Int = 20,
    alignment: Alignment = Alignment.Center
) {
    PrcFitText(
        x,
        y,
        w,
        h,
        text = AnnotatedString(text),
        color = color,
        fontSize = fontSize,
        textAlign = textAlign,
        extraW = extraW,
        extraH = extraH,
        alignment = alignment)
}

/**
 * The whole lp rectangle is clickable; fontSize is in lp and goes through lpToSp.
 */
@Composable
fun PrcTextImageButton(x: Int, y: Int, w: Int, h: Int, @DrawableRes resId: Int, text: String, color: Color, fontSize: Int, onClick: () -> Unit, isAnimation: Boolean = false){
    Box(modifier = Modifier
        .lp(x, y, w, h)
        .clickable(onClick = onClick)){
        // The tint animates from red to transparent in 1000 ms and back again, and Darken blends
        // it into the image so the button pulses.
        if (isAnimation) {
            val infiniteTransition = rememberInfiniteTransition(label = "")
            val animatedColor by infiniteTransition.animateColor(
                initialValue = Color(0xFFFF3030),
                targetValue = Color(0x00000000),
                animationSpec = infiniteRepeatable(
                    animation = tween(1000),
                    repeatMode = RepeatMode.Reverse
                ), label = ""
            )
            PrcImage(resId = resId, modifier = Modifier.fillMaxSize(), colorFilter = ColorFilter.tint(animatedColor, BlendMode.Darken))
        }
        else {
            PrcImage(resId = resId, modifier = Modifier.fillMaxSize())
        }
        // fillMaxSize followed by wrapContentSize centres the text at its natural size over the
        // image.
        PrcText(text = text, modifier = Modifier.fillMaxSize().wrapContentSize(), color = color, fontSize = lpToSp(fontSize))

    }
}

/**
 * Fills the space available to it, not the lp canvas, with black behind the contents.
 */
@Composable
fun PrcBlackBg(
    contents: @Composable () -> Unit
) =
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)) {
        contents.invoke()
    }
