package unnamed;

/**
 * The parser a StringReader reads from; nothing in the program calls a member of it.
 */
public class Parser {
}
