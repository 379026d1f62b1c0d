/*
 * A reply fragment that holds only the author's small avatar URL.
 */
package com.duowan.api.comm;

public class AvatarModel {
    public String small_avatar;
}
