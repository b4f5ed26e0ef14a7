package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

public class ChatMessageEquip extends ChatMessage{
    public ChatMessageEquip(int channelType, int sessionId, Chatmessage.message_content content) {
        super(channelType, sessionId, content);
    }

    public int EquipId(){
        return message.Equip.itemId;
    }
    public int StarLevel(){
        return message.Equip.starLevel;
    }
    public String Name(){
        return message.Equip.name;
    }

    @Override
    public boolean isTranslateable() {
        return false;
    }

    public String getText() {
    // Localized header and the equipment name, separated by a CRLF line break.
    return UnityChatPlugin.getLanguage("send_alliance_equipment_push_message") + "\r\n" + message.Equip.name;
    }

    public void sendMessage() {
        super.sendMessage();
    }
    protected void doSendMessage() {
        super.doSendMessage();
        // Passes the whole Equip structure rather than separate fields.
        UnityChatPlugin.sendEquipChatMessage(channelType, sessionId, getClientId(), message.Equip);
    }
}
