package ub;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;

import weaving.JoinPointFactory;

/**
 * 切点工厂的短名版本（e = makeSJP，d = makeMethodSig，b = makeJP），实际工作都在 {@link JoinPointFactory}。
 */
public class b_2 extends JoinPointFactory {

    public b_2(String fileName, Class<?> lexicalClass) {
        super(fileName, lexicalClass);
    }

    public JoinPoint.StaticPart e(String kind, Signature signature, int line) {
        return makeStaticPart(kind, signature, line);
    }

    public MethodSignature d(String modifiers, String methodName, String declaringType,
                             String paramTypes, String paramNames, String exceptionTypes, String returnType) {
        return makeMethodSignature(modifiers, methodName, declaringType, paramTypes, paramNames, exceptionTypes, returnType);
    }

    public static JoinPoint b(JoinPoint.StaticPart staticPart, Object thisObj, Object target, Object arg) {
        return makeJoinPoint(staticPart, thisObj, target, arg);
    }
}
