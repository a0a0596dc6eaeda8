// Stand-in for the room engine's service side of co-host connections and battles (no vendor class): connection requests with their timeouts, lives connected together, battles with their users, scores and end time.
package com.tencent.cloud.tuikit.engine.room;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleCode;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleStoppedReason;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleUser;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager.ConnectionCode;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager.ConnectionUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The in-memory co-host and battle service next to {@link RoomServer}, which it asks for lives, their
 * owners, profiles and the client's session. Only the owner (host) of a live connects it or battles.
 * Hosts of lives connected together may battle; a host who leaves the connection leaves its battle.
 * The client's connection and battle managers send the local host's requests here; other hosts act
 * through the public methods under "other hosts" (they throw IllegalStateException when the service
 * refuses). State changes first; then the client's callbacks and manager observers hear of it on the
 * main looper, for the live the client hosts only. Durations and timeouts are in seconds; a battle's
 * start and end times are Unix seconds.
 */
public final class LiveConnectionServer {

    /** A pending request of one live's host to connect with another live. */
    private static final class ConnectionRequest {
        final String fromRoomId;
        final String toRoomId;
        final String extensionInfo;

        ConnectionRequest(String fromRoomId, String toRoomId, String extensionInfo) {
            this.fromRoomId = fromRoomId;
            this.toRoomId = toRoomId;
            this.extensionInfo = extensionInfo;
        }
    }

    private static final class Battle {
        final String battleId;
        final TUILiveBattleManager.BattleConfig config = new TUILiveBattleManager.BattleConfig();
        final String inviterId;
        /** Every user's live, by user ID. */
        final Map<String, String> roomOf = new HashMap<>();
        final List<String> invitees = new ArrayList<>();
        final Set<String> pending = new LinkedHashSet<>();
        /** The users in the battle (inviter first, once started) with their scores. */
        final Map<String, Integer> scores = new LinkedHashMap<>();
        boolean started;
        long startTime;
        long endTime;

        Battle(String battleId, String inviterId) {
            this.battleId = battleId;
            this.inviterId = inviterId;
        }
    }

    private static final LiveConnectionServer INSTANCE = new LiveConnectionServer();

    public static LiveConnectionServer getInstance() {
        return INSTANCE;
    }

    private final List<ConnectionRequest> requests = new ArrayList<>();
    /** Each connected live, with the set of lives (itself included) it is connected with. */
    private final Map<String, Set<String>> connections = new HashMap<>();
    /** Connected lives whose audio the client muted. */
    private final Set<String> mutedRooms = new HashSet<>();
    private final Map<String, Battle> battles = new LinkedHashMap<>();
    private long battleCounter;

    private LiveConnectionServer() {
    }

    /** Clears all connections, requests and battles (RoomServer.reset() keeps them). */
    public synchronized void reset() {
        requests.clear();
        connections.clear();
        mutedRooms.clear();
        battles.clear();
    }

    // ---- other hosts ----

    /** The host of fromRoomId asks the host of toRoomId to connect; timeout in seconds (0: none). */
    public synchronized void requestConnection(String fromRoomId, String toRoomId, int timeout, String extensionInfo) {
        if (rooms().getLiveOwner(fromRoomId) == null) {
            throw new IllegalStateException("no live " + fromRoomId);
        }
        ConnectionCode code = request(fromRoomId, toRoomId, timeout, extensionInfo);
        if (code != ConnectionCode.SUCCESS) {
            throw new IllegalStateException(code + ": " + fromRoomId + " to " + toRoomId);
        }
    }

    /** The host of roomId accepts or rejects the request from fromRoomId. */
    public synchronized void respondToConnection(String roomId, String fromRoomId, boolean agree) {
        check(respond(roomId, fromRoomId, agree));
    }

    /** The host of roomId leaves its connection. */
    public synchronized void exitConnection(String roomId) {
        check(disconnect(roomId));
    }

    /** The host of fromRoomId asks hosts of lives connected with it to battle; answers the battle's ID. */
    public synchronized String requestBattle(String fromRoomId, TUILiveBattleManager.BattleConfig config,
                                             List<String> userIds, int timeout) {
        Map<String, BattleCode> codes = new HashMap<>();
        RoomServer.Reply reply = newBattle(fromRoomId, config, userIds, timeout, codes);
        check(reply);
        return ((TUILiveBattleManager.BattleInfo) reply.value).battleId;
    }

    /** A host invited to a battle accepts or rejects it. */
    public synchronized void respondToBattle(String userId, String battleId, boolean agree) {
        check(answerBattle(battleId, userId, agree));
    }

    public synchronized void exitBattle(String userId, String battleId) {
        check(leaveBattle(battleId, userId));
    }

    /** The service scores a battle user (e.g. for gifts their live received). */
    public synchronized void addBattleScore(String battleId, String userId, int points) {
        Battle battle = battles.get(battleId);
        if (battle == null || !battle.scores.containsKey(userId)) {
            throw new IllegalStateException(userId + " is not in battle " + battleId);
        }
        battle.scores.put(userId, battle.scores.get(userId) + points);
        final List<BattleUser> users = battleUsers(battle);
        toBattle(battle, battle.scores.keySet(), o -> o.onBattleScoreChanged(battleId, users));
    }

    // ---- requests from the client: connections ----

    public synchronized RoomServer.Reply requestConnection(List<String> roomIds, int timeout, String extensionInfo) {
        RoomServer.Reply refused = clientHostRoom();
        if (!refused.isOk()) {
            return refused;
        }
        if (roomIds == null || roomIds.isEmpty()) {
            return RoomServer.Reply.error(Error.INVALID_PARAMETER, "no live to connect with");
        }
        Map<String, ConnectionCode> codes = new HashMap<>();
        for (String roomId : roomIds) {
            codes.put(roomId, request((String) refused.value, roomId, timeout, extensionInfo));
        }
        return RoomServer.Reply.ok(codes);
    }

    public synchronized RoomServer.Reply cancelConnectionRequest(List<String> roomIds) {
        RoomServer.Reply host = clientHostRoom();
        if (!host.isOk()) {
            return host;
        }
        String self = (String) host.value;
        List<ConnectionRequest> cancelled = new ArrayList<>();
        for (String roomId : roomIds == null ? Collections.<String>emptyList() : roomIds) {
            ConnectionRequest request = findRequest(self, roomId);
            if (request == null) {
                return RoomServer.Reply.error(Error.REQUEST_ID_INVALID, "no pending request to " + roomId);
            }
            cancelled.add(request);
        }
        for (ConnectionRequest request : cancelled) {
            requests.remove(request);
            final ConnectionUser inviter = connectionUser(self);
            toHost(request.toRoomId, o -> o.onConnectionRequestCancelled(inviter));
        }
        return RoomServer.Reply.ok(null);
    }

    public synchronized RoomServer.Reply respondToConnection(String fromRoomId, boolean agree) {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() ? respond((String) host.value, fromRoomId, agree) : host;
    }

    public synchronized RoomServer.Reply disconnect() {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() ? disconnect((String) host.value) : host;
    }

    public synchronized RoomServer.Reply muteConnection(String roomId, boolean muted) {
        RoomServer.Reply host = clientHostRoom();
        if (!host.isOk()) {
            return host;
        }
        if (roomId == null || roomId.equals(host.value) || !connectionOf((String) host.value).contains(roomId)) {
            return RoomServer.Reply.error(Error.FAILED, "not connected with live " + roomId);
        }
        if (muted) {
            mutedRooms.add(roomId);
        } else {
            mutedRooms.remove(roomId);
        }
        return RoomServer.Reply.ok(null);
    }

    // ---- requests from the client: battles ----

    /** Answers the battle's info; codes gets each invited user's answer. */
    public synchronized RoomServer.Reply requestBattle(TUILiveBattleManager.BattleConfig config, List<String> userIds,
                                                int timeout, Map<String, BattleCode> codes) {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() ? newBattle((String) host.value, config, userIds, timeout, codes) : host;
    }

    public synchronized RoomServer.Reply cancelBattleRequest(String battleId, List<String> userIds) {
        RoomServer.Reply host = clientHostRoom();
        if (!host.isOk()) {
            return host;
        }
        Battle battle = battles.get(battleId);
        if (battle == null || !battle.inviterId.equals(rooms().getClientUserId())) {
            return RoomServer.Reply.error(Error.REQUEST_ID_INVALID, "no battle request " + battleId + " of yours");
        }
        List<String> cancelled = userIds == null ? Collections.<String>emptyList() : userIds;
        if (!battle.pending.containsAll(cancelled)) {
            return RoomServer.Reply.error(Error.REQUEST_ID_INVALID, "not all of " + cancelled + " are invited");
        }
        for (String userId : cancelled) {
            battle.pending.remove(userId);
            requestEvent(battle, userId, Collections.singleton(userId), (o, info, inviter, invitee) ->
                    o.onBattleRequestCancelled(info, inviter, invitee));
        }
        dropIfUnanswered(battle);
        return RoomServer.Reply.ok(null);
    }

    public synchronized RoomServer.Reply respondToBattle(String battleId, boolean agree) {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() ? answerBattle(battleId, rooms().getClientUserId(), agree) : host;
    }

    public synchronized RoomServer.Reply exitBattle(String battleId) {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() ? leaveBattle(battleId, rooms().getClientUserId()) : host;
    }

    // ---- the service's rules: connections ----

    private ConnectionCode request(String fromRoomId, String toRoomId, int timeout, String extensionInfo) {
        if (rooms().getLiveOwner(toRoomId) == null || toRoomId.equals(fromRoomId)) {
            return ConnectionCode.ROOM_NOT_EXISTS;
        }
        if (connectionOf(fromRoomId).contains(toRoomId)) {
            return ConnectionCode.ALREADY_CONNECTED;
        }
        if (findRequest(fromRoomId, toRoomId) != null || findRequest(toRoomId, fromRoomId) != null) {
            return ConnectionCode.CONNECTING;
        }
        if (connections.containsKey(toRoomId)) {
            return ConnectionCode.CONNECTING_OTHER_ROOM;
        }
        final ConnectionRequest request = new ConnectionRequest(fromRoomId, toRoomId,
                extensionInfo == null ? "" : extensionInfo);
        requests.add(request);
        final ConnectionUser inviter = connectionUser(fromRoomId);
        final List<ConnectionUser> invitees = new ArrayList<>();
        invitees.add(connectionUser(toRoomId));
        toHost(toRoomId, o -> o.onConnectionRequestReceived(inviter, invitees, request.extensionInfo));
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> timeOut(request), timeout * 1000L);
        }
        return ConnectionCode.SUCCESS;
    }

    /** A request nobody answered in time: both hosts hear onConnectionRequestTimeout. */
    private synchronized void timeOut(ConnectionRequest request) {
        if (!requests.remove(request)) {
            return;
        }
        final ConnectionUser inviter = connectionUser(request.fromRoomId);
        final ConnectionUser invitee = connectionUser(request.toRoomId);
        toHost(request.fromRoomId, o -> o.onConnectionRequestTimeout(inviter, invitee));
        toHost(request.toRoomId, o -> o.onConnectionRequestTimeout(inviter, invitee));
    }

    /** The host of roomId answers the request from fromRoomId; accepting joins roomId to the inviter's connection. */
    private RoomServer.Reply respond(String roomId, String fromRoomId, boolean agree) {
        ConnectionRequest request = findRequest(fromRoomId, roomId);
        if (request == null) {
            return RoomServer.Reply.error(Error.REQUEST_ID_INVALID, "no connection request from " + fromRoomId);
        }
        if (agree && connections.containsKey(roomId)) {
            return RoomServer.Reply.error(Error.FAILED, "live " + roomId + " is connected with other lives");
        }
        requests.remove(request);
        final ConnectionUser invitee = connectionUser(roomId);
        if (!agree) {
            toHost(fromRoomId, o -> o.onConnectionRequestReject(invitee));
            return RoomServer.Reply.ok(null);
        }
        toHost(fromRoomId, o -> o.onConnectionRequestAccept(invitee));
        List<String> before = clientConnection();
        Set<String> connection = connections.get(fromRoomId);
        if (connection == null) {
            connection = new LinkedHashSet<>();
            connection.add(fromRoomId);
            connections.put(fromRoomId, connection);
        }
        connection.add(roomId);
        connections.put(roomId, connection);
        connectionChanged(before);
        return RoomServer.Reply.ok(null);
    }

    /** The live leaves its connection (which ends when one live is left) and its host leaves their battle. */
    private RoomServer.Reply disconnect(String roomId) {
        Set<String> connection = connections.get(roomId);
        if (connection == null) {
            return RoomServer.Reply.error(Error.FAILED, "live " + roomId + " is not connected");
        }
        String owner = rooms().getLiveOwner(roomId);
        Battle battle = owner == null ? null : battleOf(owner);
        if (battle != null && battle.scores.containsKey(owner)) {
            leaveBattle(battle.battleId, owner);
        }
        List<String> before = clientConnection();
        connection.remove(roomId);
        connections.remove(roomId);
        mutedRooms.remove(roomId);
        if (connection.size() < 2) {
            for (String rest : connection) {
                connections.remove(rest);
                mutedRooms.remove(rest);
            }
        }
        connectionChanged(before);
        return RoomServer.Reply.ok(null);
    }

    /** The lives connected with roomId, itself included (empty when not connected); lives that ended drop out. */
    private Set<String> connectionOf(String roomId) {
        Set<String> connection = connections.get(roomId);
        if (connection == null) {
            return Collections.emptySet();
        }
        connection.removeIf(r -> rooms().getLiveOwner(r) == null);
        return connection;
    }

    /** The lives connected with roomId, without itself (empty when not connected). */
    synchronized List<String> connectedLives(String roomId) {
        List<String> others = new ArrayList<>(connectionOf(roomId));
        others.remove(roomId);
        return others;
    }

    private ConnectionRequest findRequest(String fromRoomId, String toRoomId) {
        for (ConnectionRequest request : requests) {
            if (request.fromRoomId.equals(fromRoomId) && request.toRoomId.equals(toRoomId)) {
                return request;
            }
        }
        return null;
    }

    /** The client's connection as it stands (null when the client hosts no live). */
    private List<String> clientConnection() {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() ? new ArrayList<>(connectionOf((String) host.value)) : null;
    }

    /** Tells the client host its connection's new list, with the other lives that joined and left it. */
    private void connectionChanged(List<String> before) {
        rooms().connectionChanged(rooms().getClientRoomId());
        List<String> after = clientConnection();
        if (before == null || after == null || before.equals(after)) {
            return;
        }
        String self = rooms().getClientRoomId();
        final List<ConnectionUser> connected = new ArrayList<>();
        final List<ConnectionUser> joined = new ArrayList<>();
        final List<ConnectionUser> left = new ArrayList<>();
        for (String roomId : after) {
            connected.add(connectionUser(roomId));
            if (!before.contains(roomId) && !roomId.equals(self)) {
                joined.add(connectionUser(roomId));
            }
        }
        for (String roomId : before) {
            if (!after.contains(roomId) && !roomId.equals(self)) {
                left.add(connectionUser(roomId));
            }
        }
        connectionManager().post(o -> o.onConnectionUserListChanged(connected, joined, left));
    }

    private ConnectionUser connectionUser(String roomId) {
        TUIRoomDefine.UserInfo owner = rooms().getProfile(rooms().getLiveOwner(roomId));
        ConnectionUser user = new ConnectionUser();
        user.userId = owner.userId;
        user.userName = owner.userName;
        user.avatarUrl = owner.avatarUrl;
        user.roomId = roomId;
        return user;
    }

    // ---- the service's rules: battles ----

    private RoomServer.Reply newBattle(String fromRoomId, TUILiveBattleManager.BattleConfig config,
                                       List<String> userIds, int timeout, Map<String, BattleCode> codes) {
        String inviterId = rooms().getLiveOwner(fromRoomId);
        if (inviterId == null) {
            return RoomServer.Reply.error(Error.ROOM_ID_NOT_EXIST, "no live " + fromRoomId);
        }
        if (config == null || userIds == null || userIds.isEmpty()) {
            return RoomServer.Reply.error(Error.INVALID_PARAMETER, "no battle config or no user to invite");
        }
        if (battleOf(inviterId) != null) {
            return RoomServer.Reply.error(Error.FAILED, inviterId + " is already in a battle");
        }
        final Battle battle = new Battle("battle-" + (++battleCounter), inviterId);
        battle.config.duration = config.duration;
        battle.config.needResponse = config.needResponse;
        battle.config.extensionInfo = config.extensionInfo == null ? "" : config.extensionInfo;
        battle.roomOf.put(inviterId, fromRoomId);
        for (String userId : userIds) {
            String roomId = null;
            for (String connected : connectionOf(fromRoomId)) {
                if (!connected.equals(fromRoomId) && rooms().getLiveOwner(connected).equals(userId)) {
                    roomId = connected;
                }
            }
            BattleCode code = roomId == null ? BattleCode.NOT_CONNECTED
                    : battleOf(userId) != null ? BattleCode.IN_OTHER_BATTLE : BattleCode.SUCCESS;
            codes.put(userId, code);
            if (code == BattleCode.SUCCESS && !battle.invitees.contains(userId)) {
                battle.invitees.add(userId);
                battle.roomOf.put(userId, roomId);
            }
        }
        if (battle.invitees.isEmpty()) {
            return RoomServer.Reply.ok(battleInfo(battle));
        }
        battles.put(battle.battleId, battle);
        if (!battle.config.needResponse) {
            for (String userId : battle.invitees) {
                join(battle, userId);
            }
            return RoomServer.Reply.ok(battleInfo(battle));
        }
        battle.pending.addAll(battle.invitees);
        for (String userId : battle.invitees) {
            requestEvent(battle, userId, Collections.singleton(userId), (o, info, inviter, invitee) ->
                    o.onBattleRequestReceived(info, inviter, invitee));
        }
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> timeOut(battle), timeout * 1000L);
        }
        return RoomServer.Reply.ok(battleInfo(battle));
    }

    /** Invitees who did not answer in time: they and the inviter hear onBattleRequestTimeout. */
    private synchronized void timeOut(Battle battle) {
        if (battles.get(battle.battleId) != battle) {
            return;
        }
        for (String userId : new ArrayList<>(battle.pending)) {
            battle.pending.remove(userId);
            requestEvent(battle, userId, setOf(battle.inviterId, userId), (o, info, inviter, invitee) ->
                    o.onBattleRequestTimeout(info, inviter, invitee));
        }
        dropIfUnanswered(battle);
    }

    private RoomServer.Reply answerBattle(String battleId, String userId, boolean agree) {
        Battle battle = battles.get(battleId);
        if (battle == null || !battle.pending.contains(userId)) {
            return RoomServer.Reply.error(Error.REQUEST_ID_INVALID, "no battle request " + battleId + " to " + userId);
        }
        battle.pending.remove(userId);
        if (agree) {
            requestEvent(battle, userId, setOf(battle.inviterId, userId), (o, info, inviter, invitee) ->
                    o.onBattleRequestAccept(info, inviter, invitee));
            join(battle, userId);
        } else {
            requestEvent(battle, userId, setOf(battle.inviterId, userId), (o, info, inviter, invitee) ->
                    o.onBattleRequestReject(info, inviter, invitee));
            dropIfUnanswered(battle);
        }
        return RoomServer.Reply.ok(null);
    }

    /** The user enters the battle: the first to accept starts it, with its end time set by its duration. */
    private void join(Battle battle, String userId) {
        if (!battle.started) {
            battle.started = true;
            battle.startTime = System.currentTimeMillis() / 1000;
            battle.endTime = battle.startTime + battle.config.duration;
            battle.scores.put(battle.inviterId, 0);
            battle.scores.put(userId, 0);
            final TUILiveBattleManager.BattleInfo info = battleInfo(battle);
            toBattle(battle, battle.scores.keySet(), o -> o.onBattleStarted(info));
            if (battle.config.duration > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> timeOver(battle), battle.config.duration * 1000L);
            }
            return;
        }
        battle.scores.put(userId, 0);
        final BattleUser user = battleUser(battle, userId);
        final TUILiveBattleManager.BattleInfo info = battleInfo(battle);
        toBattle(battle, Collections.singleton(userId), o -> o.onBattleStarted(info));
        Set<String> others = new HashSet<>(battle.scores.keySet());
        others.remove(userId);
        toBattle(battle, others, o -> o.onUserJoinBattle(battle.battleId, user));
    }

    private synchronized void timeOver(Battle battle) {
        if (battles.get(battle.battleId) == battle) {
            end(battle, BattleStoppedReason.TIME_OVER, battle.scores.keySet());
        }
    }

    /** The user leaves the battle and hears it end; the others hear them leave, and the battle ends with one left. */
    private RoomServer.Reply leaveBattle(String battleId, String userId) {
        Battle battle = battles.get(battleId);
        if (battle == null || !battle.scores.containsKey(userId)) {
            return RoomServer.Reply.error(Error.FAILED, userId + " is not in battle " + battleId);
        }
        final BattleUser user = battleUser(battle, userId);
        toBattle(battle, battle.scores.keySet(), o -> o.onUserExitBattle(battleId, user));
        battle.scores.remove(userId);
        if (battle.scores.size() < 2) {
            Set<String> all = new HashSet<>(battle.scores.keySet());
            all.add(userId);
            end(battle, BattleStoppedReason.OTHER_EXIT, all);
        } else {
            final TUILiveBattleManager.BattleInfo info = battleInfo(battle);
            toBattle(battle, Collections.singleton(userId), o -> o.onBattleEnded(info, BattleStoppedReason.OTHER_EXIT));
        }
        return RoomServer.Reply.ok(null);
    }

    private void end(Battle battle, BattleStoppedReason reason, Set<String> users) {
        battles.remove(battle.battleId);
        final TUILiveBattleManager.BattleInfo info = battleInfo(battle);
        toBattle(battle, users, o -> o.onBattleEnded(info, reason));
    }

    /** A request that nobody took up and nobody is left to answer is dropped. */
    private void dropIfUnanswered(Battle battle) {
        if (!battle.started && battle.pending.isEmpty()) {
            battles.remove(battle.battleId);
        }
    }

    /** The battle the user is invited to or takes part in, or null. */
    private Battle battleOf(String userId) {
        for (Battle battle : battles.values()) {
            if (battle.inviterId.equals(userId) || battle.pending.contains(userId)
                    || battle.scores.containsKey(userId)) {
                return battle;
            }
        }
        return null;
    }

    private TUILiveBattleManager.BattleInfo battleInfo(Battle battle) {
        TUILiveBattleManager.BattleInfo info = new TUILiveBattleManager.BattleInfo();
        info.battleId = battle.battleId;
        info.config.duration = battle.config.duration;
        info.config.needResponse = battle.config.needResponse;
        info.config.extensionInfo = battle.config.extensionInfo;
        info.startTime = battle.startTime;
        info.endTime = battle.endTime;
        info.inviter = battleUser(battle, battle.inviterId);
        for (String userId : battle.started ? battle.scores.keySet() : battle.invitees) {
            if (!userId.equals(battle.inviterId)) {
                info.inviteeList.add(battleUser(battle, userId));
            }
        }
        return info;
    }

    private List<BattleUser> battleUsers(Battle battle) {
        List<BattleUser> users = new ArrayList<>();
        for (String userId : battle.scores.keySet()) {
            users.add(battleUser(battle, userId));
        }
        return users;
    }

    private BattleUser battleUser(Battle battle, String userId) {
        TUIRoomDefine.UserInfo profile = rooms().getProfile(userId);
        BattleUser user = new BattleUser();
        user.userId = profile.userId;
        user.userName = profile.userName;
        user.avatarUrl = profile.avatarUrl;
        user.roomId = battle.roomOf.get(userId);
        Integer score = battle.scores.get(userId);
        user.score = score == null ? 0 : score;
        return user;
    }

    // ---- delivery to the client ----

    private interface RequestEvent {
        void fire(TUILiveBattleManager.Observer observer, TUILiveBattleManager.BattleInfo info, BattleUser inviter,
                  BattleUser invitee);
    }

    /** A battle request event about one invitee, for those of users the client is. */
    private void requestEvent(Battle battle, String inviteeId, Set<String> users, RequestEvent event) {
        final TUILiveBattleManager.BattleInfo info = battleInfo(battle);
        final BattleUser inviter = battleUser(battle, battle.inviterId);
        final BattleUser invitee = battleUser(battle, inviteeId);
        toBattle(battle, users, o -> event.fire(o, info, inviter, invitee));
    }

    /** Posts the event to the client's battle observers if the client is one of users, hosting their live. */
    private void toBattle(Battle battle, Set<String> users, Consumer<TUILiveBattleManager.Observer> event) {
        String client = rooms().getClientUserId();
        if (client != null && users.contains(client) && isClientHosting(battle.roomOf.get(client))) {
            battleManager().post(event);
        }
    }

    /** Posts the event to the client's connection observers if the client hosts roomId. */
    private void toHost(String roomId, Consumer<TUILiveConnectionManager.Observer> event) {
        if (isClientHosting(roomId)) {
            connectionManager().post(event);
        }
    }

    private boolean isClientHosting(String roomId) {
        RoomServer.Reply host = clientHostRoom();
        return host.isOk() && host.value.equals(roomId);
    }

    /** The live the client hosts, or why the client may not connect or battle. */
    private static RoomServer.Reply clientHostRoom() {
        String userId = rooms().getClientUserId();
        String roomId = rooms().getClientRoomId();
        if (userId == null) {
            return RoomServer.Reply.error(Error.USER_NOT_LOGGED_IN, "the room engine is not logged in");
        }
        if (roomId == null) {
            return RoomServer.Reply.error(Error.USER_NOT_ENTERED, "not in a live");
        }
        if (!userId.equals(rooms().getLiveOwner(roomId))) {
            return RoomServer.Reply.error(Error.PERMISSION_DENIED, "only the live's owner connects or battles");
        }
        return RoomServer.Reply.ok(roomId);
    }

    private static Set<String> setOf(String... userIds) {
        return new HashSet<>(Arrays.asList(userIds));
    }

    private static RoomServer rooms() {
        return RoomServer.getInstance();
    }

    private static TUILiveConnectionManager connectionManager() {
        return TUIRoomEngine.sharedInstance().getLiveConnectionManager();
    }

    private static TUILiveBattleManager battleManager() {
        return TUIRoomEngine.sharedInstance().getLiveBattleManager();
    }

    private static void check(RoomServer.Reply reply) {
        if (!reply.isOk()) {
            throw new IllegalStateException(reply.error + ": " + reply.message);
        }
    }
}
