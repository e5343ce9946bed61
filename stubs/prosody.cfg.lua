-- Prosody (Debian's prosody package) as the app's XMPP server, on loopback only.
-- Started by stubs/stubs.sh or the test helper com.norsazo.focus.testing.Backend:
--   FOCUS_XMPP_DIR=<writable dir> [FOCUS_XMPP_PORT=<port>] prosody --config stubs/prosody.cfg.lua -F
-- Client port $FOCUS_XMPP_PORT (default 15222; the test helper takes a free one) on 127.0.0.1,
-- domain "localhost"; no TLS, plain passwords allowed, in-band registration on (the backend
-- stand-in opens each user's account that way). Data, pid and log go to $FOCUS_XMPP_DIR (default
-- target/xmpp, relative to the working directory).

local dir = ENV_FOCUS_XMPP_DIR or "target/xmpp"
data_path = dir
pidfile = "prosody.pid" -- relative to data_path
certificates = dir
log = { info = dir .. "/prosody.log", error = dir .. "/prosody.err" }
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { ENV_FOCUS_XMPP_PORT or 15222 }
modules_disabled = { "s2s", "s2s_auth_certs" }

modules_enabled = { "roster", "saslauth", "disco", "ping", "register" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "localhost"
