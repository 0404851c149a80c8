package com.welrotor.diamondcoming.isavemoneygo.collaborators

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Email suggestions for the invite field: the addresses of people who already edit one of the
 * user's budgets.
 */
class PrefUserAdaptor(context: Context, resource: Int, emails: ArrayList<String>) :
        ArrayAdapter<String>(context, resource, emails)
