/*
 * Reflection helpers: reference and accessor adapters return their argument unchanged, classes get
 * wrapped in holder objects, and lambda type names come from their first generic interface.
 */
package unnamed;

public class Factory {
    public Reference adaptReference(ReferenceImpl functionReference) {
        return functionReference;
    }

    public Labeled createLabeled(Class clazz) {
        return new ClassHolder(clazz);
    }

    public Named createNamed(Class clazz, String string) {
        return new NamedClassHolder(clazz, string);
    }

    public Accessor adapt(AccessorImpl lambdaReference) {
        return lambdaReference;
    }

    public String interfaceName(LambdaBase lambda) {
        String string = lambda.getClass().getGenericInterfaces()[0].toString();
        // Strips the 21-character prefix, so "kotlin.jvm.functions.Function1<...>" becomes
        // "Function1<...>".
        if (string.startsWith("kotlin.jvm.functions.")) {
            string = string.substring(21);
        }
        return string;
    }

    public String typeName(FunctionLambda lambda) {
        return interfaceName(lambda);
    }
}
