-- prosody module standing in for Openfire's MUC presence order: status 201 goes last (Smack 3.2.1 reads only the last status)
local filters = require "util.filters";

local function last201(s)
	local x = s.name == "presence" and s:get_child("x", "http://jabber.org/protocol/muc#user");
	local c = x and x:get_child_with_attr("status", nil, "code", "201");
	if c then
		x:maptags(function (t) if t ~= c then return t; end end);
		x:add_direct_child(c);
	end
	return s;
end

module:hook("resource-bind", function (e) filters.add_filter(e.session, "stanzas/out", last201); end);
