/*
 * Holds seventeen String fields, all null until they are set. Gson writes and reads the fields
 * themselves, so renaming a field changes its JSON key, and stored messages would no longer fill
 * it. Nine fields have getters. type, country, language, wordsTrans, action, sentenceMode,
 * fullReadyCtrl and time are only set and serialized.
 */
package com.jaltezo.flashlight.theme.entity;

/**
 * A push message as MyFirebaseMessagingService builds it from the data keys; stored and passed on
 * as Gson JSON. Two fields are read under another name: getSentences is allSentence (itself JSON
 * text, a list of PushMessageSentenceBean) and getContent is wordsOri, the message's text.
 */
public class PushMessageBean {
    private String type;
    private String country;
    private String language;
    private String newsTitle;
    private String newsImage;
    private String wordsOri;
    private String wordsTrans;
    private String action;
    private String url;
    private String fullCtrl;
    private String sentenceMode;
    /**
     * Kept as one JSON string, so the sentence list sits inside this bean's own JSON as quoted
     * text rather than as an array.
     */
    private String allSentence;
    private String windowCtrl;
    private String messageId;
    private String fullReadyCtrl;
    private String messageTitle;
    /**
     * Kept as text like every other field; nothing here parses it.
     */
    private String time;

    public void setType(String type) {
        this.type = type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setNewsImage(String newsImage) {
        this.newsImage = newsImage;
    }

    public void setWordsOri(String wordsOri) {
        this.wordsOri = wordsOri;
    }

    public void setWordsTrans(String wordsTrans) {
        this.wordsTrans = wordsTrans;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFullCtrl(String fullCtrl) {
        this.fullCtrl = fullCtrl;
    }

    public void setSentenceMode(String sentenceMode) {
        this.sentenceMode = sentenceMode;
    }

    public void setAllSentence(String allSentence) {
        this.allSentence = allSentence;
    }

    public void setWindowCtrl(String windowCtrl) {
        this.windowCtrl = windowCtrl;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setFullReadyCtrl(String fullReadyCtrl) {
        this.fullReadyCtrl = fullReadyCtrl;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWindowCtrl() {
        return windowCtrl;
    }

    public String getFullCtrl() {
        return fullCtrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsImage() {
        return newsImage;
    }

    public String getUrl() {
        return url;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    /**
     * Returns the raw JSON text without parsing it. Turning it into PushMessageSentenceBean items
     * is left to the caller, and null comes back when allSentence was never set.
     */
    public String getSentences() {
        return allSentence;
    }

    /**
     * wordsTrans has no getter; only wordsOri comes out here.
     */
    public String getContent() {
        return wordsOri;
    }
}
