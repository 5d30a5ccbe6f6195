-- Stand-in XMPP server for the app's chat: configuration for Debian's prosody (0.12).
-- The app logs in as u_<phone>@vsun (SASL PLAIN, no TLS) and joins rooms at conference.vsun; messages to a user
-- who is not online are kept until the next login (mod_offline), as a chat server keeps them.
-- XMPP_DIR is a placeholder: standin.StandInServer.startXmpp() copies this file to
-- target/prosody/prosody.cfg.lua with XMPP_DIR replaced by that folder, then runs
-- "prosody -F --config target/prosody/prosody.cfg.lua".
run_as_root = true
pidfile = "XMPP_DIR/prosody.pid"
data_path = "XMPP_DIR/data"
daemonize = false
log = { info = "XMPP_DIR/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "vcard"; "private"; "offline" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "vsun"
Component "conference.vsun" "muc"
