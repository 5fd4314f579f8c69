/*
 * Feeds a GridView from mDataList, which callers fill directly. getView reuses the recycled cell
 * when one is handed in and only swaps its image and content description. Both branches must
 * therefore set both values, or a recycled cell would keep the previous expression's image or
 * description.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.calvimex.chatbase.emoji.Expression
import com.smartcloud.cochat.R

/**
 * The cells of one page of the chat's expression panel, for a GridView: each expression's image;
 * an expression with a negative drableId is the page's backspace key.
 */
class ExpressionImageAdapter(private val context: Context?) : BaseAdapter() {

    /**
     * The list is public and mutable, so whoever changes it must call notifyDataSetChanged for the
     * grid to redraw.
     */
    val mDataList: MutableList<Expression> = ArrayList()

    override fun getCount(): Int = mDataList.size

    override fun getItem(position: Int): Expression = mDataList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Falls back to the parent's context when the adapter was built with a null context, so
        // inflation still works.
        val view = convertView ?: LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_expression_image, parent, false)
        val image = view.findViewById<ImageView>(R.id.chat_expression_item_iv)!!
        val expression = getItem(position)
        if (expression.drableId < 0) {
            image.setImageResource(R.mipmap.chat_expression_backspace)
            image.contentDescription = view.context.getString(R.string.chat_str_expression_delete)
        } else {
            image.setImageResource(expression.drableId)
            image.contentDescription = expression.code
        }
        return view
    }
}
