// Stand-in for the company backend's pushes through the chat service: as a company server does through the chat
// SDK's server side, it tells the members' apps by messages: cards from an app channel (a "sysa_" account) and
// commands.
package backend;

import static backend.Store.n;
import static backend.Store.s;

import backend.ReplacementServer.Call;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.InProcessChatServer;

final class ChatPush {
    private ChatPush() {
    }

    /**
     * A card from an app channel to a user of the caller's company: the text and the attributes (the company's id
     * added) encrypted with the app's key, as the app reads what a "sysa_" account sends.
     */
    static void card(Call c, String channel, long uid, String text, JsonObject attributes) {
        JsonObject user = c.store.user(uid);
        if (user == null) return;
        attributes.addProperty("companyId", c.session.companyId);
        EMMessage card = EMMessage.createTxtSendMessage(c.server.encrypt(text), s(user, "imAccount"));
        card.setFrom(channel);
        card.setAttribute("ext", c.server.encrypt(attributes.toString()));
        InProcessChatServer.deliver(card);
    }

    /** A command (its action encrypted with the app's key) from the company's channel to each of its employees. */
    static void command(Call c, String action) {
        for (JsonElement e : c.company().getAsJsonArray("employees")) {
            JsonObject user = c.store.user(n(e.getAsJsonObject(), "uid"));
            EMMessage command = EMMessage.createSendMessage(EMMessage.Type.CMD);
            command.setFrom("sysa_company");
            command.setTo(s(user, "imAccount"));
            command.addBody(new EMCmdMessageBody(c.server.encrypt(action)));
            command.setAttribute("ext", c.server.encrypt("{\"companyId\":" + c.session.companyId + "}"));
            InProcessChatServer.deliver(command);
        }
    }
}
