/*
 * Binds an editable list of CaiGouListBean rows for a RecyclerView, with one item layout per bean.
 * Each bind fills the input fields from the bean and then attaches TextWatchers that write every
 * edit straight back into that same bean, so the adapter's own list holds the form state. An unset
 * number is stored as -1 and an unset amount as -1.0. The add button on the last row appends an
 * empty bean until maximun_detail rows exist. The delete button, shown on every row but the first,
 * removes its own row.
 */
package com.calvimex.cochat.ui.app.approve.caigou

import android.content.Context
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.bean.approve.CaiGouListBean
import com.smartcloud.cochat.R

import java.math.BigDecimal

/**
 * 审批-采购Adapter
 */
class ApproveCaiGouAdapter(context: Context) : SimpleRvAdapter<CaiGouListBean>(context) {
    @JvmField
    var maximun_detail = 10
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_approve_caigou)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : BaseRvViewHolder<Any>(view), View.OnClickListener {
        val caigouTitle = findView<TextView>(R.id.tv_caigou_title)
        val caigouAdd = findView<View>(R.id.view_caigou_add)
        val caigouDelete = findView<TextView>(R.id.tv_caigou_delete)
        val caigouName = findView<EditText>(R.id.caigou_desc_name_et)
        val caigouDesc = findView<EditText>(R.id.caigou_desc_desc_et)
        val caigouNumber = findView<EditText>(R.id.caigou_desc_number_et)
        val caigouNote = findView<EditText>(R.id.et_caigou_desc_reason)
        val caigouAmount = findView<EditText>(R.id.caigou_desc_amount_et)
        val caigouAmountCHN = findView<TextView>(R.id.tv_caigou_desc_amount)
        override fun bindData(data: Any?, position: Int) {
            val model = data as CaiGouListBean
            // Keeps this holder from being reused for another position, so the watchers added
            // below stay tied to this bean.
            setIsRecyclable(false)

            caigouAdd.setOnClickListener(this)
            caigouDelete.setOnClickListener(this)

            // The first row is titled without a number and cannot be deleted, so at least one row
            // always remains; position 1 is titled with " 2 " appended.
            if (position == 0) {
                caigouTitle.setText(R.string.approve_caigou_desc)
                caigouDelete.visibility = View.GONE
            } else {
                caigouTitle.text = "${context.getString(R.string.approve_caigou_desc)} ${position + 1} "
                caigouDelete.visibility = View.VISIBLE
            }
            // Only the last item shows the "add" button
            caigouAdd.visibility = if (itemCount == position + 1) View.VISIBLE else View.GONE
            val name = model.name
            // Each field is filled before its watcher is attached, so this initial fill is not
            // reported to the watcher added in this bind.
            caigouName.setText(if (name.isNullOrEmpty()) "" else model.name)
            caigouName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        model.name = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            val desc = model.desc
            caigouDesc.setText(if (desc.isNullOrEmpty()) "" else model.desc)
            caigouDesc.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        model.desc = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // -1 marks an unset number
            model.number?.let {
                if (it != -1) {
                    caigouNumber.setText(it.toString())
                }
            }
            caigouNumber.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        // Empty or unparsable text falls back to -1: "" gives -1, "12" gives 12,
                        // and "99999999999" overflows Int, so toIntOrNull returns null and -1 is
                        // stored.
                        model.number = s.toString().toIntOrNull() ?: -1
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            val note = model.note
            caigouNote.setText(if (note.isNullOrEmpty()) "" else model.note)
            caigouNote.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        model.note = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // -1.0 marks an unset amount
            model.amount?.let {
                // BigDecimal.toPlainString avoids the exponent form that Double.toString uses:
                // 1.0E7 is shown as "10000000".
                if (it != -1.0) {
                    val amoungString = BigDecimal.valueOf(it).toPlainString()
                    caigouAmount.setText(amoungString)
                    caigouAmountCHN.text = ResourcesFlusher.digitUppercase(amoungString)
                }
            }
            caigouAmount.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Clearing the field resets the amount to the unset marker and blanks the
                    // digitUppercase text.
                    if (s == null || s.isEmpty()) {
                        model.amount = -1.0
                        caigouAmountCHN.text = ""
                    } else {
                        try {
                            model.amount = s.toString().toDouble()
                            caigouAmountCHN.text = ResourcesFlusher.digitUppercase(s.toString())
                        } catch (e: Exception) {
                            model.amount = -1.0
                            caigouAmountCHN.text = ResourcesFlusher.digitUppercase("")
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.view_caigou_add -> {
                    // The check uses the count before adding, so starting from 9 rows with the
                    // default cap, one more row is added; at 10 rows, the message built from
                    // maximun_detail is shown instead.
                    if (itemCount < maximun_detail) {
                        val model = CaiGouListBean()
                        mData.add(model)
                        // A full refresh lets the row that was last move its add button to the new
                        // last row.
                        notifyDataSetChanged()
                    } else {
                        Toast.makeText(context, StringBuilder("\u660e\u7ec6\u6700\u591a\u6dfb\u52a0").append(maximun_detail).append("\u6761").toString(), Toast.LENGTH_SHORT).show()
                    }
                }
                R.id.tv_caigou_delete -> {
                    // adapterPosition is read at click time, so it reflects rows added or removed
                    // since this holder was bound.
                    removeData(adapterPosition)
                }
            }
        }
    }
}
