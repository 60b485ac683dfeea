package unnamed;

/**
 * The parser a StringReader reads from; nothing calls a member of it.
 */
public class Parser {
}
