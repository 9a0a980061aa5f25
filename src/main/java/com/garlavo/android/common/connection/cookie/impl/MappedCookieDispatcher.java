/*
 * Sorts cookies into integer types by rules that match on an optional name and a domain, and falls
 * back to type 1 when no rule matches. Rules form a singly linked list that add pushes onto the
 * front, so the most recently added matching rule wins. Both dispatch and add lock on this
 * instance, so rules can be added while other threads dispatch.
 */
package com.garlavo.android.common.connection.cookie.impl;

import com.garlavo.android.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class MappedCookieDispatcher implements CookieDispatcher {

    private Rule mHeader;

    @Override
    public int dispatch(Cookie cookie) {
        synchronized (this) {
            if (mHeader != null) {
                final String name = cookie.getName();
                final String domain = cookie.getDomain();
                Rule rule = mHeader;
                // Walks from the newest rule. For example, add("a.com", 2) followed by add("sid",
                // "a.com", 3) sends a cookie named sid on a.com to 3, and any other cookie on
                // a.com to 2.
                while (rule != null) {
                    if (rule.match(name, domain)) {
                        return rule.type;
                    }
                    rule = rule.next;
                }
            }
        }

        return 1;
    }

    /**
     * A null name makes the rule match any cookie name on the given domain.
     */
    public void add(final String domain, final int type) {
        add(null, domain, type);
    }

    public void add(final String name, final String domain, final int type) {
        final Rule rule = new Rule(name, domain, type);
        synchronized (this) {
            // Linking before publishing under the lock means a dispatch never sees a half-linked
            // rule.
            rule.next = mHeader;
            mHeader = rule;
        }
    }

    private static class Rule {

        final String name;
        final String domain;
        final int type;

        Rule next;

        Rule(final String name, final String domain, final int type) {
            this.type = type;
            this.name = name;
            this.domain = formatDomain(domain);
        }

        boolean match(final String name, final String domain) {
            // A null rule name skips the name check. Domains are compared case-insensitively after
            // trimming, and a null domain on either side counts as the empty string.
            return !(this.name != null && !this.name.equals(name))
                    && this.domain.equalsIgnoreCase(formatDomain(domain));
        }

        private static String formatDomain(final String domain) {
            return domain != null ? domain.trim() : "";
        }
    }
}
