/*
 * Turns a jump element found while Html.fromHtml parses markup into a clickable span over the text
 * it wraps. The opening-tag call records the start position and copies the element's attributes
 * from the parser by reflection. The closing call reads the url attribute and spans the text up to
 * the current end. The fields carry this state from the opening call to the closing call.
 */
package com.calvimex.cochat.ui.web

import android.content.Context
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.smartcloud.cochat.R

import org.xml.sax.XMLReader

class WebTagHandler(val context: Context) : Html.TagHandler {
    var tagStartPos = -1;
    var tagEndPos = -1;
    var tagAttrs: MutableMap<String, Any> = mutableMapOf()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (tag == "jump") {
            if (opening) {
                tagStartPos = output.length
                val attrs = mutableMapOf<String, Any>()
                // Reads the attributes of the current element through the parser's private fields
                try {
                    var elementClass = xmlReader.javaClass
                    var theNewElement = elementClass.getDeclaredField("theNewElement")
                    theNewElement.isAccessible = true
                    var element = theNewElement.get(xmlReader)
                    var attributeClass = element?.javaClass
                    var theAttsField = attributeClass?.getDeclaredField("theAtts")
                    theAttsField?.isAccessible = true
                    var theAtts = theAttsField?.get(element)
                    var atts = theAtts?.javaClass
                    var data = atts?.getDeclaredField("data")
                    data?.isAccessible = true
                    var datas = data?.get(theAtts) as Array<String>
                    var length = atts?.getDeclaredField("length");
                    length?.isAccessible = true
                    var len = length?.get(theAtts) as Int
                    for (i in 0 until len) {
                        // The attribute array stores five strings per attribute, as SAX
                        // AttributesImpl does, with the local name at offset 1 and the value at
                        // offset 4; for i = 1 the name is datas[6] and the value datas[9].
                        attrs.put(datas[i * 5 + 1], datas[i * 5 + 4])
                    }
                } catch (_: Throwable) {
                }
                // If any lookup or cast fails, the exception is swallowed and whatever was read so
                // far, possibly nothing, becomes the tag's attributes, so a missing url means no
                // span is set.
                tagAttrs = attrs
            } else {
                tagEndPos = output.length
                val url = tagAttrs["url"]
                if (url is String && url.isNotEmpty()) {
                    // The span is exclusive at both ends, so text later inserted at either edge
                    // stays outside the link.
                    output.setSpan(ClickUrlSpan(context, url), tagStartPos, tagEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                tagAttrs.clear()
            }
        }
    }

    class ClickUrlSpan(val context: Context, val url: String) : ClickableSpan() {

        override fun onClick(widget: View?) {
            // The title is the widget's entire text, not only the linked part; a click from any
            // other view type falls back to the loading hint string.
            var title: String? = when (widget) {
                is TextView -> {
                    widget.text.toString()
                }
                is EditText -> {
                    widget.text.toString()
                }
                else -> {
                    context.getString(R.string.str_hint_loading)
                }
            }
            context.startActivity(ResourcesFlusher.webIntent(context, url, title))
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the default link colour and underline, and both are then overridden.
            super.updateDrawState(ds)
            ds.run {
                color = ContextCompat.getColor(context, R.color.color_1f92d5)
                isUnderlineText = false
            }
        }
    }
}
