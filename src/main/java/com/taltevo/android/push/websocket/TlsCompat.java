/*
 * Turns border host strings into websocket URLs with the ws scheme. The list overload picks a
 * random entry and passes it to the single-string overload. That overload adds a path chosen by
 * type and rewrites port 443 to 80.
 */
package com.taltevo.android.push.websocket;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Builds non-secure (ws) websocket addresses from border hosts.
 */
public class TlsCompat {

    /**
     * 随机取出一个地址，并转换为 ws 地址
     */
    public static String degrade(int type, List<String> borders){
        String b = null;
        if(borders != null && borders.size() != 0){
            // 随机取出一个地址
            Collections.shuffle(borders);
            b = degrade(type, borders.get(0));
        }
        return b;
    }

    /**
     * 按类型将地址转换为 ws 地址，未知类型原样返回
     */
    public static String degrade(int type, String border){
        if(border == null){
            return null;
        }
        switch (type){
            case 0:
                return wss2ws(String.format("ws://%s/client", border));
            case 1:
                return wss2ws(String.format("ws://%s/pusher", border));
            default:
                return border;
        }
    }

    private static String wss2ws(String wss) {
        Uri uri = Uri.parse(wss);
        if(uri != null && uri.getPort() == 443){
            return wss.replace("443", "80");
        }
        return wss;
    }
}
