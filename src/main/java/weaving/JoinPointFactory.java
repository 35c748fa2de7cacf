package weaving;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

/**
 * 切点工厂：代替 ajc 织入时生成的 Factory，给防重复点击的监听器构造连接点（JoinPoint）。
 * 全部交给 aspectjrt 的 {@link Factory}，这里只提供各处调用的名字。
 */
public class JoinPointFactory {

    private final Factory factory;

    /**
     * @param fileName     织入点所在的源文件名（只用于 SourceLocation）
     * @param lexicalClass 织入点所在的类
     */
    public JoinPointFactory(String fileName, Class<?> lexicalClass) {
        factory = new Factory(fileName, lexicalClass);
    }

    /** 方法签名，7 个字符串依次为：修饰符、方法名、声明类、参数类型、参数名、异常类型、返回类型 */
    public MethodSignature makeMethodSignature(String modifiers, String methodName, String declaringType,
                                               String paramTypes, String paramNames, String exceptionTypes, String returnType) {
        return factory.makeMethodSig(modifiers, methodName, declaringType, paramTypes, paramNames, exceptionTypes, returnType);
    }

    public MethodSignature makeMethodSig(String modifiers, String methodName, String declaringType,
                                         String paramTypes, String paramNames, String exceptionTypes, String returnType) {
        return makeMethodSignature(modifiers, methodName, declaringType, paramTypes, paramNames, exceptionTypes, returnType);
    }

    public MethodSignature createMethodSignature(String modifiers, String methodName, String declaringType,
                                                 String paramTypes, String paramNames, String exceptionTypes, String returnType) {
        return makeMethodSignature(modifiers, methodName, declaringType, paramTypes, paramNames, exceptionTypes, returnType);
    }

    /** 静态连接点：kind 如 "method-execution"，line 为源文件里的行号 */
    public JoinPoint.StaticPart makeStaticPart(String kind, Signature signature, int line) {
        return factory.makeSJP(kind, signature, line);
    }

    public JoinPoint.StaticPart makeSJP(String kind, Signature signature, int line) {
        return makeStaticPart(kind, signature, line);
    }

    public JoinPoint.StaticPart createJoinPoint(String kind, Signature signature, int line) {
        return makeStaticPart(kind, signature, line);
    }

    /**
     * 每次调用时的连接点。aspectjrt 返回的实现同时也是 ProceedingJoinPoint，调用方可以直接强转。
     */
    public static JoinPoint makeJoinPoint(JoinPoint.StaticPart staticPart, Object thisObj, Object target, Object arg) {
        return Factory.makeJP(staticPart, thisObj, target, arg);
    }

    public static JoinPoint makeJP(JoinPoint.StaticPart staticPart, Object thisObj, Object target, Object arg) {
        return makeJoinPoint(staticPart, thisObj, target, arg);
    }

    public static JoinPoint getJoinPoint(JoinPoint.StaticPart staticPart, Object thisObj, Object target, Object arg) {
        return makeJoinPoint(staticPart, thisObj, target, arg);
    }

    public static JoinPoint makeExecutionJoinPoint(JoinPoint.StaticPart staticPart, Object thisObj, Object target, Object arg) {
        return makeJoinPoint(staticPart, thisObj, target, arg);
    }
}
