package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.PropertyListUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import next.eo.KeyValueUnarchiver;
import next.eo.Qualifier;

/**
 * The rules. A .d2wmodel file holds { rules = ( { lhs = "task = 'list'"; priority = 10;
 * rhs = { class = com.apple.wo.d2w.server.Assignment; key = pageName; value = unnamed.D2WPage; }; } ); };
 * a rule without lhs holds in every context. The framework's rules are the system rules; the
 * user file's rules and the live assistant's rules are the user rules, and a matching user rule
 * beats every system rule.
 */
class D2WModel {
    private Vector _systemRules;
    private Vector _userRules = new Vector();

    static class Rule {
        String lhsFormat;
        Qualifier lhs;
        int priority;
        Assignment rhs;

        Rule(String lhsFormat, int priority, Assignment rhs) {
            this.lhsFormat = lhsFormat;
            this.lhs = lhsFormat == null ? null : Qualifier.qualifierWithQualifierFormat(lhsFormat);
            this.priority = priority;
            this.rhs = rhs;
        }

        Hashtable propertyList() {
            Hashtable assignment = new Hashtable();
            assignment.put("class", rhs.getClass().getName());
            assignment.put("key", rhs.key());
            assignment.put("value", ServerArchivingDelegate.instance.propertyListForObject(rhs._value));
            Hashtable rule = new Hashtable();
            if (lhsFormat != null) rule.put("lhs", lhsFormat);
            rule.put("priority", String.valueOf(priority));
            rule.put("rhs", assignment);
            return rule;
        }
    }

    static D2WModel createD2WModelWithFile(File file) {
        D2WModel model = new D2WModel();
        model._systemRules = rulesFromFile(file);
        return model;
    }

    /**
     * Adds the file's rules to the user rules; a file that can't be read throws D2WModelException.
     */
    void mergeFile(File file) {
        _userRules.addAll(rulesFromFile(file));
    }

    private static Vector rulesFromFile(File file) {
        Vector rules = new Vector();
        try {
            Hashtable propertyList = (Hashtable)PropertyListUtilities.propertyListFromString(CheckD2WModelFile.stringFromFile(file));
            for (Enumeration e = ((Vector)propertyList.get("rules")).elements(); e.hasMoreElements(); ) {
                Hashtable rule = (Hashtable)e.nextElement();
                Assignment rhs = (Assignment)new KeyValueUnarchiver((Hashtable)rule.get("rhs")).decodeRootObject();
                String priority = (String)rule.get("priority");
                rules.addElement(new Rule((String)rule.get("lhs"), priority == null ? 0 : Integer.parseInt(priority), rhs));
            }
        } catch (Exception e) {
            throw new D2WModelException("Could not read rules from " + file + ": " + e);
        }
        return rules;
    }

    Object fireRuleForKeyPathInContext(String key, int keyHash, D2WContext context) {
        Rule rule = bestRule(_userRules, key, context);
        if (rule == null) rule = bestRule(_systemRules, key, context);
        return rule == null ? null : valueOfRule(rule, context);
    }

    Object fireSystemRuleForKeyPathInContext(String key, int keyHash, D2WContext context) {
        Rule rule = bestRule(_systemRules, key, context);
        return rule == null ? null : valueOfRule(rule, context);
    }

    /**
     * The values of every matching rule, user rules first.
     */
    Vector fireAllRulesForKeyPathInContext(String key, int keyHash, D2WContext context) {
        Vector values = new Vector();
        Vector rules = new Vector(_userRules);
        rules.addAll(_systemRules);
        for (Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            Rule rule = (Rule)e.nextElement();
            if (rule.rhs.key().equals(key) && holds(rule, context)) values.addElement(valueOfRule(rule, context));
        }
        return values;
    }

    /**
     * Of the rules for key whose left-hand side holds, the one of highest priority; the first of
     * equal ones.
     */
    private static Rule bestRule(Vector rules, String key, D2WContext context) {
        Rule best = null;
        for (Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            Rule rule = (Rule)e.nextElement();
            if (rule.rhs.key().equals(key) && (best == null || rule.priority > best.priority) && holds(rule, context)) best = rule;
        }
        return best;
    }

    private static boolean holds(Rule rule, D2WContext context) {
        try {
            return rule.lhs == null || rule.lhs.evaluateWithObject(context);
        } catch (RuntimeException e) {
            throw new D2WModelException("Rule " + rule.lhsFormat + " for " + rule.rhs.key() + " failed in " + context + ": " + e);
        }
    }

    private static Object valueOfRule(Rule rule, D2WContext context) {
        try {
            return rule.rhs.value(context);
        } catch (RuntimeException e) {
            throw new D2WModelException("Value " + rule.rhs.valueString() + " for " + rule.rhs.key() + " failed in " + context + ": " + e);
        }
    }

    /**
     * Each value of the settings becomes a user rule for their context, in place of the one that
     * rule had for the same key.
     */
    void newSettings(ServerSideSettings settings, D2WSession session) {
        for (Enumeration e = settings.values.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            for (Enumeration r = new Vector(_userRules).elements(); r.hasMoreElements(); ) {
                Rule rule = (Rule)r.nextElement();
                if (rule.rhs.key().equals(key) && sameContext(rule, settings)) _userRules.removeElement(rule);
            }
            _userRules.addElement(new Rule(settings.lhsFormat(), settings.priority(), new Assignment(key, settings.values.get(key))));
        }
    }

    void removeLiveAssistantRulesWithSameContextAsSettings(ServerSideSettings settings) {
        for (Enumeration r = new Vector(_userRules).elements(); r.hasMoreElements(); ) {
            Rule rule = (Rule)r.nextElement();
            if (sameContext(rule, settings)) _userRules.removeElement(rule);
        }
    }

    private static boolean sameContext(Rule rule, ServerSideSettings settings) {
        String format = settings.lhsFormat();
        return format == null ? rule.lhsFormat == null : format.equals(rule.lhsFormat);
    }

    /**
     * Writes the user rules, so that the next start merges them again.
     */
    void liveAssistantRulesToFile(File file) throws IOException {
        Vector rules = new Vector();
        for (Enumeration e = _userRules.elements(); e.hasMoreElements(); ) rules.addElement(((Rule)e.nextElement()).propertyList());
        Hashtable propertyList = new Hashtable();
        propertyList.put("rules", rules);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PropertyListUtilities.stringFromPropertyList(propertyList).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The user rules become the file's again.
     */
    void revertLiveAssistantRules(File file) {
        _userRules = rulesFromFile(file);
    }
}
