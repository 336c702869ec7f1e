/*
 * Serializable notification settings: icon, texts, trigger and repeat times, notification id and
 * the Activity to open. deserialize rebuilds an instance from a string holding one byte per
 * character, read back through ISO-8859-1 and Java object serialization.
 */
package com.plugin.push;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 推送配置类
 *
 */
public class PushConfig implements Serializable {
    @DrawableRes public int iconRes;                    // 推送图标
    public String title;                    // 推送标题
    public String content;                  // 推送内容
    public String bigText;                  // 推送的大视图
    public String tickerText;               // 推送提示文本，推送通知栏横幅提示
    public Long triggerTime;                // 推送触发时间
    /**
     * Starts empty rather than null, so callers can add repeat times directly.
     */
    public List<Long> scheduledTimes = new ArrayList<>();    // 通知重复时间列表
    public Integer notificationId;          // 通知id
    public Class<? extends Activity> targetActivity;    // 跳转 Activity
    public static PushConfig deserialize(String serStr) throws IOException, ClassNotFoundException {
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte. The string must therefore
        // carry serialized bytes encoded the same way, and any other char turns into '?'.
        ByteArrayInputStream bais = new ByteArrayInputStream(serStr.
                getBytes("ISO-8859-1"));

        ObjectInputStream ois = new ObjectInputStream(bais);

        // Throws ClassCastException if the stream holds an object of another type.
        PushConfig obj = (PushConfig) ois.readObject();

        ois.close();
        bais.close();

        return obj;
    }
}
