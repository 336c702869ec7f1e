/*
 * Serializable holder for one local notification's text, target activity, action, icon and trigger
 * time. deserialize restores it from a string.
 */
package com.plugin.notify;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationConfig implements Serializable {

    public Integer id;
    public String title;
    public String content;
    public String subtitle;


    public Class<? extends Activity> targetActivity;
    public String action;
    @DrawableRes
    public int iconRes;


    /**
     * 时间戳
     */
    public Long time;

    /**
     * Starts as an empty list, so it is never null after construction.
     */
    public List<Long> ids = new ArrayList<>();

    public static NotificationConfig deserialize(String data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream;
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte. The string must therefore
        // hold Java-serialized bytes encoded the same way, or the stream cannot be read.
        byteArrayInputStream = new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        NotificationConfig config = (NotificationConfig) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return config;
    }
}
