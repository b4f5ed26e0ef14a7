package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

public class ChatMessageMail extends ChatMessage {

    public ChatMessageMail(int channelType, int sessionId, Chatmessage.message_content content) {
        super(channelType, sessionId, content);
    }

    public long getMailId() {
        return message.Mail.MailId;
    }
    public String getMailTitle(){
        return message.Mail.MailTitle;
    }
    public String getMailSummary(){
        return message.Mail.MailSummary;
    }
    private String getMailTitleFormat(){
        return message.Mail.MailTitleFormat;
    }
    public String getMailSummaryFormat(){
        return message.Mail.MailSummaryFormat;
    }
    @Override
    public boolean isTranslateable() {
        return false;
    }

    public String getText() {
        // Title and summary joined by one space, e.g. "Report Won" for title "Report" and summary
        // "Won".
        return getMailTitle() + " " + getMailSummary();
    }

    public void sendMessage() {
        super.sendMessage();
    }

    /**
     * Base sending runs first. The id, title, summary and both format strings then go to Unity.
     * This is the only use of the private title-format getter.
     */
    protected void doSendMessage() {
        super.doSendMessage();
        UnityChatPlugin.sendMailChatMessage(channelType, sessionId, getClientId(),
                getMailId(),
                getMailTitle(), getMailSummary(),
                getMailTitleFormat(),getMailSummaryFormat() );
    }
}
