-- prosody config standing in for the app's Openfire: domain im.example, MUC conference.im.example, c2s 127.0.0.1:5222
local dir = os.getenv("XMPP_DATA") -- temp folder made by stubs/with-servers
run_as_root = true
data_path = dir
pidfile = dir .. "/prosody.pid"
plugin_paths = { prosody.paths.config }
certificates = dir
log = { error = "*console" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
modules_enabled = { "tls"; "roster"; "legacyauth"; "disco"; "register"; "muc_status_last" }
modules_disabled = { "s2s" }

VirtualHost "im.example"

Component "conference.im.example" "muc"
	modules_enabled = { "muc_openfire_form" }
	muc_room_default_public = true -- listed in disco#items, as Openfire does
