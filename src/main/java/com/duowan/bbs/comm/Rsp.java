package com.duowan.bbs.comm;

/**
 * The forum API's reply envelope: {"Variables":{...},"Message":{"messageval":"...","messagestr":"..."}}.
 * List replies carry Variables; action replies tell their outcome in Message.
 */
public class Rsp<V> {
    public V Variables;
    public Message Message;

    /**
     * The server asks for a signed-in user.
     */
    public boolean needLogin() {
        return Message != null && "to_login".equals(Message.messageval);
    }

    /**
     * An action succeeded: its messageval ends with "_succeed".
     */
    public boolean isSucceed() {
        return Message != null && Message.messageval != null && Message.messageval.endsWith("_succeed");
    }

    public static class Message {
        public String messageval;
        public String messagestr;
    }

    /**
     * The signed-in member, sent with the sign-in replies.
     */
    public static class Variables {
        public String auth;
        public String saltkey;
        public int member_uid;
        public String member_username;
    }
}
