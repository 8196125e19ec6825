/*
 * Fills the rows of a server list, inflating item_server rows or reusing recycled ones, with a
 * ViewHolder kept in each view's tag so lookups happen once. Each row shows an online status dot,
 * a name, a player count and two game-mode icons. Each field is set in its own try block, so a
 * failure in one still lets the others update.
 */
package com.welrovan.core.ui.fragments.play

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.client.core.R

class ServersAdapter(
    context: Context,
    servers: MutableList<Server>
) : ArrayAdapter<Server>(context, 0, servers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val server = getItem(position)
        val viewHolder: ViewHolder
        val view: View

        // A new row must look up its child views and store them in the tag, because the else
        // branch casts convertView.tag straight to ViewHolder.
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_server, parent, false)
            viewHolder.online = view.findViewById(R.id.online_server)
            viewHolder.serverName = view.findViewById(R.id.name_server)
            viewHolder.playerCount = view.findViewById(R.id.player_count_server)
            viewHolder.newIcon = view.findViewById(R.id.new_item_server)
            viewHolder.x2Icon = view.findViewById(R.id.x2_item_server)
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }

        if (server != null) {
            try {
                if (server.online) {
                    viewHolder.online.setColorFilter(
                        ContextCompat.getColor(
                            viewHolder.serverName.context, R.color.color_online
                        )
                    )
                } else {
                    viewHolder.online.setColorFilter(
                        ContextCompat.getColor(
                            viewHolder.serverName.context, R.color.color_offline
                        )
                    )
                }
            } catch (e: Exception) {
            }

            try {
                // An empty hostName falls back to the example_server_name string formatted with
                // the address.
                if (server.hostName == "") {
                    viewHolder.serverName.text = context.resources.getString(R.string.example_server_name, server.address)
                } else {
                    viewHolder.serverName.text = server.hostName
                }
            } catch (e: Exception) {
            }

            try {
                // Counts starting with "0" or "?" hide the field; for example "0/100" is hidden
                // and "12/100" is shown.
                if (server.playerCount.startsWith("0") || server.playerCount.startsWith("?")) {
                    viewHolder.playerCount.visibility = View.GONE
                } else {
                    viewHolder.playerCount.visibility = View.VISIBLE
                    viewHolder.playerCount.text = server.playerCount
                }
            } catch (e: Exception) {
            }

            try {
                // Hidden first because a recycled row keeps the previous server's visibility. It
                // is then shown only when gameMode contains "X2".
                viewHolder.x2Icon.visibility = View.GONE
                if (server.gameMode.contains("X2")) {
                    viewHolder.x2Icon.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }

            try {
                viewHolder.newIcon.visibility = View.GONE
                if (server.gameMode.contains("NEW")) {
                    viewHolder.newIcon.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }

        }
        return view
    }

    /**
     * All fields are lateinit and are assigned only when a row is inflated. Reading one before
     * that throws.
     */
    private class ViewHolder {
        lateinit var online: AppCompatImageView
        lateinit var serverName: AppCompatTextView
        lateinit var playerCount: AppCompatTextView
        lateinit var newIcon: AppCompatImageView
        lateinit var x2Icon: AppCompatImageView
    }
}
