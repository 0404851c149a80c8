/*
 * Adds nothing to Transfer. It only gives that model a type in this package.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;

public class TransferObject extends Transfer {

}
