/*
 * Gson target for the data object of the playback answer: a vid and its rates, each with a task
 * id, a name and a stream URL.
 */
package com.duowan.vhuya.model;

import java.util.List;

/**
 * A video's playback rates, as the playback route gives them.
 */
public class VideoPlaybackModel {
    public String vid;
    /**
     * May be null or empty; BasePlayerController treats both as a failed lookup.
     */
    public List<PlaybackRateModel> rates;

    public static class PlaybackRateModel {
        private String taskId;
        private String taskName;
        private String url;

        public String getTaskId() {
            return taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getUrl() {
            return url;
        }
    }
}
