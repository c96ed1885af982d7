package org.braretec.questory.theme.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser and evaluator for binding expressions and functions.
 *
 * <h3>Supported Features:</h3>
 * <ul>
 *   <li>Binding syntax: {@code ${path.to.value}}</li>
 *   <li>Ternary expressions: {@code ${condition ? valueIfTrue : valueIfFalse}}</li>
 *   <li>Conditionals: {@code ${if(condition, trueValue, falseValue)}}</li>
 *   <li>Comparisons: {@code ${value == expected}}, {@code ${count > 5}}, {@code ${a && b}}</li>
 * </ul>
 *
 * <h3>String Functions:</h3>
 * <ul>
 *   <li>{@code upper(str)} - Convert to uppercase</li>
 *   <li>{@code lower(str)} - Convert to lowercase</li>
 *   <li>{@code concat(a, b, ...)} - Concatenate strings</li>
 *   <li>{@code substr(str, start, end)} - Extract substring</li>
 *   <li>{@code replace(str, find, replacement)} - Replace occurrences</li>
 * </ul>
 *
 * <h3>Math Functions:</h3>
 * <ul>
 *   <li>{@code len(list)} - Get length of list or string</li>
 *   <li>{@code min(a, b, ...)} - Get minimum value</li>
 *   <li>{@code max(a, b, ...)} - Get maximum value</li>
 *   <li>{@code round(value)} - Round to nearest integer</li>
 *   <li>{@code floor(value)} - Floor value</li>
 *   <li>{@code ceil(value)} - Ceiling value</li>
 *   <li>{@code abs(value)} - Absolute value</li>
 *   <li>{@code clamp(value, min, max)} - Clamp value between min and max</li>
 *   <li>{@code sqrt(value)} - Square root</li>
 *   <li>{@code pow(base, exp)} - Power</li>
 * </ul>
 *
 * <h3>Color Functions:</h3>
 * <ul>
 *   <li>{@code darken(color, amount)} - Darken color (0.0 = unchanged, 1.0 = black)</li>
 *   <li>{@code lighten(color, amount)} - Lighten color (0.0 = unchanged, 1.0 = white)</li>
 *   <li>{@code mix(color1, color2, ratio)} - Mix two colors (0.0 = color1, 1.0 = color2)</li>
 *   <li>{@code alpha(color, amount)} - Set alpha (0.0 = transparent, 1.0 = opaque)</li>
 *   <li>{@code rgb(r, g, b)} - Create color from 0-255 values</li>
 *   <li>{@code rgba(r, g, b, a)} - Create color from 0-255 RGB and 0-1 alpha</li>
 * </ul>
 */
public class Expression {
    /**
     * The group stops at the first closing brace, so a binding cannot contain "}" and nested
     * "${...}" inside a binding is cut short.
     */
    private static final Pattern BINDING_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * Evaluates all binding expressions in a string.
     * Replaces ${...} patterns with their evaluated values.
     */
    public static String evaluate(String expression, BindingContext context) {
        if (expression == null) return "";
        
        // If no bindings, return as-is
        if (!expression.contains("${")) {
            return expression;
        }

        Matcher matcher = BINDING_PATTERN.matcher(expression);
        // StringBuffer is used because Matcher.appendReplacement only accepted StringBuffer before
        // Java 9.
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String bindingPath = matcher.group(1);
            Object value = evaluateBinding(bindingPath, context);
            String replacement = valueToString(value);
            // quoteReplacement keeps "$" and "\" in the evaluated value from being read as group
            // references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * Evaluates a binding path that should return a boolean.
     * Handles conditional expressions like: path.to.flag
     */
    public static boolean evaluateBoolean(String expression, BindingContext context) {
        // A missing condition counts as true, so an element without a condition is treated as
        // enabled.
        if (expression == null) return true;
        
        Object result = evaluateBinding(expression, context);
        
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        if (result instanceof String) {
            String str = (String) result;
            if (str.equalsIgnoreCase("true")) return true;
            if (str.equalsIgnoreCase("false")) return false;
        }
        // Any other non-null value counts as true, including numbers such as 0 and strings such as
        // "no".
        return result != null;
    }
    
    /**
     * Evaluates an expression that should return an integer value.
     * Supports literal values, bindings, and functions.
     * 
     * @param expression The expression to evaluate (e.g., "10", "${quest.count}", "clamp(${value}, 0, 100)")
     * @param context The binding context
     * @param defaultValue Default value if evaluation fails
     * @return The evaluated integer value
     */
    public static int evaluateInt(String expression, BindingContext context, int defaultValue) {
        if (expression == null) return defaultValue;
        
        Object result = evaluateBinding(expression, context);
        // A literal such as "#FF55FF55" binds to nothing and is parsed as written
        if (result == null) result = expression;
        
        if (result instanceof Number) {
            // Doubles are truncated toward zero here, so 2.9 gives 2 and -2.9 gives -2.
            return ((Number) result).intValue();
        }
        
        if (result instanceof String) {
            String str = ((String) result).trim();
            // Try hex parsing (0x FF00FF00, #FF00FF00, etc.)
            Integer hexResult = tryParseHexInt(str);
            if (hexResult != null) return hexResult;
            
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        
        return defaultValue;
    }
    
    /**
     * Evaluates an expression that should return a color value.
     * Supports hex colors (0xFF00FF00), theme colors (${theme.colors.accent_primary}), and functions.
     * 
     * @param expression The expression to evaluate (e.g., "0xFF00FF00", "${theme.colors.accent}", "mix(${color1}, ${color2}, 0.5)")
     * @param context The binding context
     * @param defaultValue Default value if evaluation fails
     * @return The evaluated color value as an ARGB integer
     */
    public static int evaluateColor(String expression, BindingContext context, int defaultValue) {
        if (expression == null) return defaultValue;
        
        Object result = evaluateBinding(expression, context);
        if (result == null) result = expression;
        
        if (result instanceof Number) {
            // Function results such as rgb(...) or mix(...) arrive as Integer and pass straight
            // through.
            return ((Number) result).intValue();
        }
        
        if (result instanceof String) {
            String str = ((String) result).trim();
            // Try hex parsing (0x FF00FF00, #FF00FF00, etc.)
            Integer hexResult = tryParseHexInt(str);
            if (hexResult != null) return hexResult;
            
            // Try parsing as direct integer
            try {
                // A decimal string such as "-16777216" is accepted as a raw ARGB value.
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        
        return defaultValue;
    }

    /**
     * Evaluates a binding path or function and returns its value.
     * Supports:
     * - Simple binding: path.to.value
     * - Function: funcName(arg1, arg2, ...)
     * - Comparison: left == right, left > right, etc.
     * - Logical: left && right, left || right
     * - Ternary: condition ? trueValue : falseValue
     */
    public static Object evaluateBinding(String binding, BindingContext context) {
        binding = binding.trim();
        
        // Remove ${} wrappers if present
        if (binding.startsWith("${") && binding.endsWith("}")) {
            binding = binding.substring(2, binding.length() - 1);
        }
        
        // Check for function call: funcName(args)
        if (isFunctionCall(binding)) {
            return evaluateFunction(binding, context);
        }
        
        // Check for ternary operator
        if (binding.contains(" ? ")) {
            return evaluateTernary(binding, context);
        }
        
        // Check for comparison operators
        if (binding.contains(" > ") || binding.contains(" < ") || 
            binding.contains(" >= ") || binding.contains(" <= ") ||
            binding.contains(" == ") || binding.contains(" != ") ||
            binding.contains(" && ") || binding.contains(" || ")) {
            return evaluateComparison(binding, context);
        }
        
        // Simple path resolution
        return context.resolve(binding);
    }

    private static Object evaluateFunction(String expression, BindingContext context) {
        int openParen = expression.indexOf('(');
        if (openParen == -1) return null;
        
        String funcName = expression.substring(0, openParen).trim();
        // The last character is the call's closing paren, as isFunctionCall has checked.
        String argsStr = expression.substring(openParen + 1, expression.length() - 1);
        
        return switch (funcName) {
            case "len" -> {
                Object value = evaluateBinding(argsStr, context);
                if (value instanceof List) {
                    yield ((List<?>) value).size();
                } else if (value instanceof String) {
                    yield ((String) value).length();
                }
                yield 0;
            }
            case "upper" -> {
                Object value = evaluateBinding(argsStr, context);
                yield valueToString(value).toUpperCase();
            }
            case "lower" -> {
                Object value = evaluateBinding(argsStr, context);
                yield valueToString(value).toLowerCase();
            }
            case "concat" -> {
                // Arguments are split on top-level commas, so literals with commas are broken
                // apart.
                String[] parts = splitArgs(argsStr);
                StringBuilder sb = new StringBuilder();
                for (String part : parts) {
                    sb.append(valueToString(evaluateBinding(part.trim(), context)));
                }
                yield sb.toString();
            }
            case "substr" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 2) {
                    String str = valueToString(evaluateBinding(parts[0].trim(), context));
                    int start = (int) toDouble(evaluateBinding(parts[1].trim(), context));
                    int end = parts.length >= 3 ? (int) toDouble(evaluateBinding(parts[2].trim(), context)) : str.length();
                    // end is clamped to 0..length and start to 0..end; start greater than end
                    // gives an empty string.
                    int e = Math.max(0, Math.min(str.length(), end));
                    yield str.substring(Math.max(0, Math.min(start, e)), e);
                }
                yield "";
            }
            case "replace" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 3) {
                    String str = valueToString(evaluateBinding(parts[0].trim(), context));
                    String find = valueToString(evaluateBinding(parts[1].trim(), context));
                    String replacement = valueToString(evaluateBinding(parts[2].trim(), context));
                    yield str.replace(find, replacement);
                }
                yield "";
            }
            case "if" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 3) {
                    boolean condition = evaluateBoolean(parts[0], context);
                    yield condition ? evaluateBinding(parts[1], context) : evaluateBinding(parts[2], context);
                }
                yield null;
            }
            case "min" -> {
                String[] parts = splitArgs(argsStr);
                // With no numeric arguments, min yields Double.MAX_VALUE and max yields
                // -Double.MAX_VALUE.
                double min = Double.MAX_VALUE;
                for (String part : parts) {
                    min = Math.min(min, toDouble(evaluateBinding(part.trim(), context)));
                }
                yield min;
            }
            case "max" -> {
                String[] parts = splitArgs(argsStr);
                double max = -Double.MAX_VALUE;
                for (String part : parts) {
                    max = Math.max(max, toDouble(evaluateBinding(part.trim(), context)));
                }
                yield max;
            }
            case "round" -> {
                double val = toDouble(evaluateBinding(argsStr.trim(), context));
                // Math.round of a double returns a long, so round yields Long while floor and ceil
                // yield Double.
                yield Math.round(val);
            }
            case "floor" -> {
                double val = toDouble(evaluateBinding(argsStr.trim(), context));
                yield Math.floor(val);
            }
            case "ceil" -> {
                double val = toDouble(evaluateBinding(argsStr.trim(), context));
                yield Math.ceil(val);
            }
            case "abs" -> {
                double val = toDouble(evaluateBinding(argsStr.trim(), context));
                yield Math.abs(val);
            }
            case "clamp" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 3) {
                    double val = toDouble(evaluateBinding(parts[0].trim(), context));
                    double min = toDouble(evaluateBinding(parts[1].trim(), context));
                    double max = toDouble(evaluateBinding(parts[2].trim(), context));
                    // If min is greater than max, the result is min, because the outer max is
                    // applied last.
                    yield Math.max(min, Math.min(max, val));
                }
                yield 0.0;
            }
            case "sqrt" -> {
                double val = toDouble(evaluateBinding(argsStr.trim(), context));
                yield Math.sqrt(val);
            }
            case "pow" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 2) {
                    double base = toDouble(evaluateBinding(parts[0].trim(), context));
                    double exp = toDouble(evaluateBinding(parts[1].trim(), context));
                    yield Math.pow(base, exp);
                }
                yield 0.0;
            }
            case "darken" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 2) {
                    // An unparseable color falls back to opaque white; in mix the second color
                    // falls back to opaque black.
                    int color = evaluateColor(parts[0].trim(), context, 0xFFFFFFFF);
                    double amount = toDouble(evaluateBinding(parts[1].trim(), context));
                    yield darkenColor(color, (float) amount);
                }
                yield 0;
            }
            case "lighten" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 2) {
                    int color = evaluateColor(parts[0].trim(), context, 0xFFFFFFFF);
                    double amount = toDouble(evaluateBinding(parts[1].trim(), context));
                    yield lightenColor(color, (float) amount);
                }
                yield 0;
            }
            case "mix" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 3) {
                    int color1 = evaluateColor(parts[0].trim(), context, 0xFFFFFFFF);
                    int color2 = evaluateColor(parts[1].trim(), context, 0xFF000000);
                    double ratio = toDouble(evaluateBinding(parts[2].trim(), context));
                    yield mixColors(color1, color2, (float) ratio);
                }
                yield 0;
            }
            case "alpha" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 2) {
                    int color = evaluateColor(parts[0].trim(), context, 0xFFFFFFFF);
                    double alpha = toDouble(evaluateBinding(parts[1].trim(), context));
                    // The 0-1 alpha is scaled and clamped to 0-255; for example 0.5 gives (int)
                    // 127.5 = 127, i.e. 0x7F.
                    int a = (int) Math.max(0, Math.min(255, alpha * 255));
                    yield (a << 24) | (color & 0x00FFFFFF);
                }
                yield 0;
            }
            case "rgb" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 3) {
                    int r = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[0].trim(), context))));
                    int g = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[1].trim(), context))));
                    int b = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[2].trim(), context))));
                    yield (0xFF << 24) | (r << 16) | (g << 8) | b;
                }
                yield 0;
            }
            case "rgba" -> {
                String[] parts = splitArgs(argsStr);
                if (parts.length >= 4) {
                    int r = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[0].trim(), context))));
                    int g = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[1].trim(), context))));
                    int b = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[2].trim(), context))));
                    // Only alpha is scaled by 255; r, g and b are taken as 0-255 directly.
                    int a = (int) Math.max(0, Math.min(255, toDouble(evaluateBinding(parts[3].trim(), context)) * 255));
                    yield (a << 24) | (r << 16) | (g << 8) | b;
                }
                yield 0;
            }
            default -> null;
        };
    }

    // Helper method to darken a color
    private static int darkenColor(int color, float amount) {
        int a = (color >>> 24) & 0xFF;
        // Each channel is scaled by (1 - amount) and truncated; for example 200 with amount 0.25
        // gives 150. Alpha is kept.
        int r = (int) (((color >>> 16) & 0xFF) * (1.0f - amount));
        int g = (int) (((color >>> 8) & 0xFF) * (1.0f - amount));
        int b = (int) ((color & 0xFF) * (1.0f - amount));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Helper method to lighten a color
    private static int lightenColor(int color, float amount) {
        int a = (color >>> 24) & 0xFF;
        // Each channel moves toward 255 by amount; 100 with amount 0.5 gives 100 + 155 * 0.5 =
        // 177.
        int r = (int) (((color >>> 16) & 0xFF) + (255 - ((color >>> 16) & 0xFF)) * amount);
        int g = (int) (((color >>> 8) & 0xFF) + (255 - ((color >>> 8) & 0xFF)) * amount);
        int b = (int) ((color & 0xFF) + (255 - (color & 0xFF)) * amount);
        // The min(255) guard only limits the top; a negative amount is not guarded.
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    // Helper method to mix two colors
    private static int mixColors(int color1, int color2, float ratio) {
        int a1 = (color1 >>> 24) & 0xFF;
        int a2 = (color2 >>> 24) & 0xFF;
        int r1 = (color1 >>> 16) & 0xFF;
        int r2 = (color2 >>> 16) & 0xFF;
        int g1 = (color1 >>> 8) & 0xFF;
        int g2 = (color2 >>> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        int b2 = color2 & 0xFF;

        // Linear interpolation per channel, alpha included; ratio 0.5 between 0 and 255 gives 127.
        int a = (int) (a1 + (a2 - a1) * ratio);
        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static Object evaluateComparison(String expression, BindingContext context) {
        // Try each operator
        String[] ops = {" || ", " && ", " == ", " != ", " > ", " < ", " >= ", " <= "};
        
        for (String op : ops) {
            if (expression.contains(op)) {
                // The limit of 2 splits only on the first occurrence; the right side is evaluated
                // recursively and may contain further operators.
                String[] parts = expression.split(Pattern.quote(op), 2);
                if (parts.length == 2) {
                    Object left = evaluateBinding(parts[0].trim(), context);
                    Object right = evaluateBinding(parts[1].trim(), context);
                    
                    return switch (op.trim()) {
                        case "==" -> compareEquals(left, right);
                        case "!=" -> !compareEquals(left, right);
                        case ">" -> compareGreater(left, right);
                        case "<" -> compareGreater(right, left);
                        case ">=" -> compareGreater(left, right) || compareEquals(left, right);
                        case "<=" -> compareGreater(right, left) || compareEquals(left, right);
                        case "&&" -> toBoolean(left) && toBoolean(right);
                        case "||" -> toBoolean(left) || toBoolean(right);
                        default -> false;
                    };
                }
                // The loop stops after the first matching operator, so later operators are never
                // tried.
                break;
            }
        }
        
        return false;
    }

    private static Object evaluateTernary(String expression, BindingContext context) {
        int questionMark = expression.indexOf(" ? ");
        // The colon is searched from the question mark on, so a " : " inside the condition is
        // ignored; nested ternaries in the true branch are not supported.
        int colon = expression.indexOf(" : ", questionMark);
        
        if (questionMark > 0 && colon > questionMark) {
            String condition = expression.substring(0, questionMark);
            String trueValue = expression.substring(questionMark + 3, colon);
            String falseValue = expression.substring(colon + 3);
            
            boolean cond = evaluateBoolean(condition, context);
            return cond ? evaluateBinding(trueValue, context) : evaluateBinding(falseValue, context);
        }
        
        return null;
    }

    private static boolean compareEquals(Object left, Object right) {
        if (left == null) return right == null;
        if (right == null) return false;
        // Equality compares string forms, so Integer 5 and "5" are equal but 5 and 5.0 are not.
        return left.toString().equals(right.toString());
    }

    private static boolean compareGreater(Object left, Object right) {
        try {
            double leftNum = toDouble(left);
            double rightNum = toDouble(right);
            return leftNum > rightNum;
        } catch (Exception e) {
            return false;
        }
    }

    private static double toDouble(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        if (obj instanceof String) {
            // Throws NumberFormatException for non-numeric text; only compareGreater catches it,
            // so function arguments must be numeric.
            return Double.parseDouble((String) obj);
        }
        return 0.0;
    }

    private static boolean toBoolean(Object obj) {
        if (obj instanceof Boolean) return (Boolean) obj;
        if (obj instanceof String) {
            String str = (String) obj;
            // Empty, "false" in any case and "0" are false; every other string is true.
            return !str.isEmpty() && !str.equalsIgnoreCase("false") && !str.equals("0");
        }
        return obj != null;
    }

    private static String[] splitArgs(String argsStr) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < argsStr.length(); i++) {
            char c = argsStr.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                parts.add(argsStr.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(argsStr.substring(start));
        return parts.toArray(new String[0]);
    }

    private static boolean isFunctionCall(String binding) {
        int openParen = binding.indexOf('(');
        if (openParen <= 0 || !binding.endsWith(")")
                || !binding.substring(0, openParen).trim().matches("[A-Za-z_]\\w*")) {
            return false;
        }
        int depth = 0;
        for (int i = openParen; i < binding.length() - 1; i++) {
            char c = binding.charAt(i);
            if (c == '(') depth++;
            else if (c == ')' && --depth == 0) return false;
        }
        return true;
    }

    private static String valueToString(Object value) {
        if (value == null) return "";
        return value.toString();
    }
    
    /**
     * Attempts to parse a string as a hex integer (with a 0x/0X or # prefix).
     * 
     * @param str The string to parse
     * @return The parsed integer value, or null if parsing failed
     */
    private static Integer tryParseHexInt(String str) {
        try {
            // Check for 0x or # prefix
            if (str.startsWith("#")) {
                String hex = str.substring(1);
                if (hex.length() == 6) {
                    // RGB hex (6 digits) - add alpha channel to make it ARGB
                    int rgb = (int) Long.parseLong(hex, 16) & 0xFFFFFF;
                    return 0xFF000000 | rgb; // Add full alpha (0xFF)
                } else if (hex.length() == 8) {
                    // ARGB hex (8 digits)
                    return (int) Long.parseLong(hex, 16);
                }
                // Lengths other than 6 or 8 after "#", such as "#FFF", are rejected.
                return null;
            } else if (str.startsWith("0x") || str.startsWith("0X")) {
                // A "0x" value of any length is accepted; more than 8 digits keeps only the low 32
                // bits.
                return (int) Long.parseLong(str.substring(2), 16);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
