package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

/** Пользователь задержал свой выбор на контенте с целью получить его предпросмотр. */
public class EventMiniPreviewStart extends StatEvent {

    private final static String TYPE = "mini_preview_start";
    private final static int    LEVEL = 1;

    public enum ContentType {
        LIVE ("live_id"),
        MOVIE ("movie_id"),
        ARCHIVE ("archive_id"),
        ;

        private final String text;
        private ContentType(final String text)
        {
            this.text = text;
        }

        /**
         * toString returns the key text, not the constant name, so MOVIE converts to the string
         * "movie_id".
         */
        @Override
        public String toString()
        {
            return text;
        }
    }

    class Params
    {
        final ContentType content_type;
        /**
         * One long id serves all three content types, and content_type tells which kind it refers
         * to.
         */
        final long        content_id;

        public Params(ContentType contentType, long contentId)
        {
            content_type = contentType;
            content_id = contentId;
        }
    }

    final Params params;

    /**
     * Конструктор
     * @param contentType тип проигрываемого контента
     * @param contentId идентификатор проигрываемого контента (контент = канал || контент = видео || контент = запись архива)
     */
    public EventMiniPreviewStart(ContentType contentType, long contentId)
    {
        super(TYPE, LEVEL);
        this.params = new Params(contentType, contentId);
    }
}
