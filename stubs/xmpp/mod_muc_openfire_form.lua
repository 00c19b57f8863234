-- prosody module standing in for Openfire's MUC room form: adds the fields Openfire offers and prosody lacks
module:hook("muc-config-form", function (e)
	table.insert(e.form, { name = "muc#roomconfig_roomowners", type = "jid-multi" });
	for _, n in ipairs({ "muc#roomconfig_enablelogging", "muc#roomconfig_passwordprotectedroom", "muc#roomconfig_allowinvites",
			"x-muc#roomconfig_reservednick", "x-muc#roomconfig_canchangenick", "x-muc#roomconfig_registration" }) do
		table.insert(e.form, { name = n, type = "boolean" });
	end
end);
