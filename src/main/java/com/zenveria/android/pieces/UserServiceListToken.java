/*
 * Captures the generic type ArrayList<UserService> so Gson can deserialize such lists.
 */
package com.zenveria.android.pieces;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class UserServiceListToken extends TypeToken<ArrayList<UserService>> {
}
