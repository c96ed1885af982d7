package org.braretec.questory.client.gui.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;

/**
 * A parsed quest search, used by the quest editor list and the dependency picker.
 *
 * Syntax (terms separated by spaces must all match):
 * - plain text: found in the quest id, title, subtitle, group, chapter id or title, or a tag
 * - "quoted phrase": text with spaces, matched as one term
 * - wild*: '*' stands for any text; matched against the whole value or one of its words
 * - /regex/: a case-insensitive regular expression found anywhere in the value
 * - !term: negates the term
 * - a|b: either alternative; a field prefix carries over, so tag:a|b means tag:a|tag:b
 * - field:value with fields id:, title:, group:, chapter: (chapter id or title), tag: (or #tag)
 * - is:completed, is:incomplete, is:visible, is:hidden, is:optional, is:required
 *
 * All text comparisons ignore case. Parsing never fails; unknown "field:" prefixes are searched
 * as plain text.
 */
public class AdvancedSearchFilter {

    /**
     * Only these names before ':' make a field, so "foo:bar" is searched as the plain text
     * "foo:bar".
     */
    private static final List<String> FIELDS = List.of("id", "title", "group", "chapter", "tag", "is");
    /**
     * Order matters. is: takes the first state starting with the value, so "is:in" means
     * incomplete, not invisible.
     */
    private static final List<String> STATES = List.of("completed", "incomplete", "visible", "hidden", "invisible", "optional", "required");

    /** All clauses must match. */
    private final List<Clause> clauses = new ArrayList<>();

    private AdvancedSearchFilter() {
    }

    /**
     * Parses a query. Callers cache the result per query string.
     */
    public static AdvancedSearchFilter parse(String query) {
        AdvancedSearchFilter filter = new AdvancedSearchFilter();
        if (query != null) {
            // A null or blank query has no clauses and matches every non-null quest.
            new Parser(query).parseInto(filter.clauses);
        }
        return filter;
    }

    /**
     * Tests one quest.
     *
     * @param chapterIdToTitle chapter titles keyed by lower-cased chapter id
     * @param progress         the player's progress, or null when unknown (then no quest counts as
     *                         completed)
     */
    public boolean matchesQuest(Quest quest, Map<String, String> chapterIdToTitle, QuestProgress progress) {
        if (quest == null) {
            return false;
        }
        for (Clause clause : clauses) {
            boolean any = false;
            for (Term term : clause.alternatives) {
                if (term.matches(quest, chapterIdToTitle, progress)) {
                    any = true;
                    break;
                }
            }
            // A plain clause fails when no alternative matched; a negated clause fails when any
            // did.
            if (any == clause.negated) {
                return false;
            }
        }
        return true;
    }

    private static final class Clause {
        final boolean negated;
        final List<Term> alternatives = new ArrayList<>();

        Clause(boolean negated) {
            this.negated = negated;
        }
    }

    private static final class Term {
        /** null for plain text. */
        final String field;
        final String value;
        final ValueMatcher matcher;

        Term(String field, String value, ValueMatcher matcher) {
            this.field = field;
            this.value = value;
            this.matcher = matcher;
        }

        boolean matches(Quest quest, Map<String, String> chapterIdToTitle, QuestProgress progress) {
            if (field == null) {
                // Plain text is a substring match on these fields, but tags need the whole tag:
                // "boss" matches tag "boss", not "bosses".
                if (matcher.test(quest.getId()) || matcher.test(quest.getTitle()) || matcher.test(quest.getSubtitle())
                        || matcher.test(quest.getGroup()) || matchesChapter(quest, chapterIdToTitle)) {
                    return true;
                }
                return matchesTag(quest);
            }
            switch (field) {
                case "id":
                    return matcher.test(quest.getId());
                case "title":
                    return matcher.test(quest.getTitle());
                case "group":
                    return matcher.test(quest.getGroup());
                case "chapter":
                    return matchesChapter(quest, chapterIdToTitle);
                case "tag":
                    return matchesTag(quest);
                case "is":
                    return matchesState(quest, progress);
                default:
                    // Only names from FIELDS are ever set, and all of them are handled above.
                    return false;
            }
        }

        private boolean matchesChapter(Quest quest, Map<String, String> chapterIdToTitle) {
            String chapterId = quest.getChapterId();
            // A quest without a chapter never matches chapter:, and plain text skips this field
            // for it.
            if (chapterId == null || chapterId.isEmpty()) {
                return false;
            }
            if (matcher.test(chapterId)) {
                return true;
            }
            // Titles are looked up by lower-cased id. A missing title gives null, which never
            // matches.
            String title = chapterIdToTitle == null ? null : chapterIdToTitle.get(chapterId.toLowerCase(Locale.ROOT));
            return matcher.test(title);
        }

        private boolean matchesTag(Quest quest) {
            List<String> tags = quest.getTags();
            if (tags == null) {
                return false;
            }
            for (String tag : tags) {
                if (matcher.testExact(tag)) {
                    return true;
                }
            }
            return false;
        }

        private boolean matchesState(Quest quest, QuestProgress progress) {
            // A state may be abbreviated ("is:comp"); an unknown state matches nothing.
            String state = null;
            for (String s : STATES) {
                // value is already lower-case, like STATES.
                if (s.startsWith(value)) {
                    state = s;
                    break;
                }
            }
            if (state == null) {
                return false;
            }
            // With null progress nothing counts as completed, so is:incomplete matches every
            // quest.
            boolean completed = progress != null && progress.isQuestCompleted(quest.getId());
            return switch (state) {
                case "completed" -> completed;
                case "incomplete" -> !completed;
                case "visible" -> !quest.isHidden();
                case "hidden", "invisible" -> quest.isHidden();
                case "optional" -> quest.isOptional();
                case "required" -> !quest.isOptional();
                default -> false;
            };
        }
    }

    /**
     * Compares one search value with quest text, ignoring case.
     */
    private static final class ValueMatcher {
        private final String text;
        private final Pattern pattern;
        private final boolean regex;

        private ValueMatcher(String text, Pattern pattern, boolean regex) {
            this.text = text;
            this.pattern = pattern;
            this.regex = regex;
        }

        static ValueMatcher literal(String text) {
            // Lower-cased once here; test lower-cases the quest text before comparing.
            return new ValueMatcher(text.toLowerCase(Locale.ROOT), null, false);
        }

        static ValueMatcher wildcard(String text) {
            StringBuilder sb = new StringBuilder();
            // Limit -1 keeps empty parts, so "dia*" gives ["dia", ""] and the pattern \Qdia\E.*.
            // Literal parts are quoted, so other regex characters stay literal.
            String[] parts = text.split("\\*", -1);
            for (int k = 0; k < parts.length; k++) {
                if (k > 0) {
                    sb.append(".*");
                }
                if (!parts[k].isEmpty()) {
                    sb.append(Pattern.quote(parts[k]));
                }
            }
            return new ValueMatcher(text, Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE), false);
        }

        static ValueMatcher regex(String text) {
            try {
                return new ValueMatcher(text, Pattern.compile(text, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE), true);
            } catch (PatternSyntaxException e) {
                // A half-typed or invalid expression is searched as plain text.
                return literal(text);
            }
        }

        /** Substring / wildcard-word / regex match. */
        boolean test(String value) {
            if (value == null) {
                return false;
            }
            if (pattern == null) {
                return value.toLowerCase(Locale.ROOT).contains(text);
            }
            if (regex) {
                // A regex matches anywhere in the value, unlike a wildcard.
                return pattern.matcher(value).find();
            }
            // A wildcard must cover the whole value or one word: "iron*" matches "Get Iron"
            // through its second word.
            if (pattern.matcher(value).matches()) {
                return true;
            }
            for (String word : value.split("\\s+")) {
                if (pattern.matcher(word).matches()) {
                    return true;
                }
            }
            return false;
        }

        /** Whole-value match for tags: plain text must equal the tag. */
        boolean testExact(String value) {
            if (value == null) {
                return false;
            }
            if (pattern == null) {
                // Plain tag text must equal the whole tag, ignoring case.
                return value.toLowerCase(Locale.ROOT).equals(text);
            }
            return regex ? pattern.matcher(value).find() : pattern.matcher(value).matches();
        }
    }

    /**
     * Reads the query left to right: clauses are separated by whitespace, alternatives by '|'.
     */
    private static final class Parser {
        private final String q;
        private int i = 0;

        Parser(String query) {
            this.q = query;
        }

        void parseInto(List<Clause> clauses) {
            while (true) {
                skipSpaces();
                if (i >= q.length()) {
                    return;
                }
                boolean negated = false;
                // Each '!' toggles negation, so "!!x" is the same as "x".
                while (i < q.length() && q.charAt(i) == '!') {
                    negated = !negated;
                    i++;
                }
                Clause clause = new Clause(negated);
                String field = null;
                while (true) {
                    Term term = parseTerm(field);
                    if (term != null) {
                        clause.alternatives.add(term);
                        // The field carries over to later alternatives, so tag:a|b searches tag b.
                        // An explicit field on a later alternative replaces it.
                        field = term.field;
                    }
                    // Only a '|' directly after a term joins alternatives: "a |b" is two clauses,
                    // a and b.
                    if (i < q.length() && q.charAt(i) == '|') {
                        i++;
                        continue;
                    }
                    break;
                }
                // A clause with no usable term (for example a lone "!" or "title:") is dropped.
                if (!clause.alternatives.isEmpty()) {
                    clauses.add(clause);
                }
            }
        }

        private Term parseTerm(String inheritedField) {
            String field = inheritedField;
            if (i < q.length() && q.charAt(i) == '#') {
                field = "tag";
                i++;
            } else {
                int j = i;
                // Only letters may form a field name, so "x1:y" is plain text.
                while (j < q.length() && Character.isLetter(q.charAt(j))) {
                    j++;
                }
                if (j > i && j < q.length() && q.charAt(j) == ':') {
                    String name = q.substring(i, j).toLowerCase(Locale.ROOT);
                    if (FIELDS.contains(name)) {
                        field = name;
                        // An unknown name leaves i at the start, so the whole "name:value" becomes
                        // the value.
                        i = j + 1;
                    }
                }
            }

            String value;
            ValueMatcher matcher;
            if (i < q.length() && q.charAt(i) == '"') {
                // Quotes have no escapes, and an unclosed quote runs to the end of the query.
                value = readUntil('"');
                matcher = ValueMatcher.literal(value);
            } else if (i < q.length() && q.charAt(i) == '/') {
                value = readUntil('/');
                // "//" yields an empty value and therefore no term.
                matcher = value.isEmpty() ? ValueMatcher.literal(value) : ValueMatcher.regex(value);
            } else {
                int start = i;
                // A bare value ends at whitespace or '|'; quotes inside it are ordinary
                // characters.
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && q.charAt(i) != '|') {
                    i++;
                }
                value = q.substring(start, i);
                matcher = value.contains("*") ? ValueMatcher.wildcard(value) : ValueMatcher.literal(value);
            }
            if (value.isEmpty()) {
                // An empty value, as in a lone "title:" or "#", gives no term.
                return null;
            }
            // The value is kept lower-cased for is: lookups. The matchers were built from the
            // original text and ignore case on their own.
            return new Term(field, value.toLowerCase(Locale.ROOT), matcher);
        }

        /** Reads from an opening delimiter to the closing one (or the end of the query). */
        private String readUntil(char delimiter) {
            int start = ++i;
            int end = q.indexOf(delimiter, start);
            if (end < 0) {
                i = q.length();
                return q.substring(start);
            }
            // Parsing resumes right after the closing delimiter, so a quoted term followed
            // directly by b reads as two clauses.
            i = end + 1;
            return q.substring(start, end);
        }

        private void skipSpaces() {
            while (i < q.length() && Character.isWhitespace(q.charAt(i))) {
                i++;
            }
        }
    }
}
