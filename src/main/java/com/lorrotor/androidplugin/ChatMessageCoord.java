package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

/**
 * Chat message carrying a map coordinate. All fields are read from message.Coord.
 */
public class ChatMessageCoord extends ChatMessage {

    public ChatMessageCoord(int channelType, int sessionId, Chatmessage.message_content content) {
        super(channelType, sessionId, content);
    }

    public int getCoordX() {
        return message.Coord.coordX;
    }

    public int getCoordY() {
        return message.Coord.coordY;
    }

    public int getCoordType() {
        return message.Coord.Type;
    }

    public int getLevel() {
        return message.Coord.Level;
    }

    public String getDesc() {
        return message.Coord.Des;
    }

    public String getFormat() {
        // A null format is sent as an empty string.
        if (message.Coord.Format == null) return "";
        return message.Coord.Format;
    }

    public int getServerId() {
        return message.Coord.serverId;
    }

    public int getSpecialType() {
        return message.Coord.SpecialType;
    }

    public int getMassId() {
        return message.Coord.MassId;
    }

    @Override
    public boolean isTranslateable() {
        return false;
    }

    /**
     * E.g. description "Camp" at x 12, y 34 gives "Camp (12,34)".
     */
    public String getText() {
        return getDesc() + " (" + getCoordX() + "," + getCoordY() + ")";
    }

    /**
     * Base sending runs first, then every coordinate field goes to Unity with the client id.
     */
    protected void doSendMessage() {
        super.doSendMessage();
        UnityChatPlugin.sendCoordChatMessage(channelType, sessionId, getClientId(),
                getCoordX(), getCoordY(), getCoordType(), getLevel(), getDesc(), getFormat(), getServerId(), getSpecialType(), getMassId());
    }
}
