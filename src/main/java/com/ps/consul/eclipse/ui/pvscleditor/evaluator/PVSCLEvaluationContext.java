package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.evaluate.evaluator.InputStore;
import com.ps.consul.eclipse.core.evaluate.evaluator.VerifierResult;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * <p>
 * The PVSCLEvaluationContext class represents a context for evaluating a PVSCL
 * definition. The evaluation itself is delegated to the PVSCLEvaluator
 * instance associated with the context. A PVSCLEvaluationContext instance also
 * manages local variables and records problems found during evaluation. The
 * local variables are stored as a stack of values in a map of local names.
 * </p>
 * <p>
 * A context can be copied from another context. It also remembers the values
 * of "context" and "self" as well as a stack of currently accessed objects.
 * </p>
 *
 * @see PVSCLEvaluator
 * @see PVSCLValue
 */
public class PVSCLEvaluationContext {

    /**
     * The value of "context".
     */
    private PVSCLValue m_Context = null;

    /**
     * The value of "self".
     */
    private PVSCLValue m_Self = null;

    /**
     * The objects being accessed.
     */
    private Stack<PVSCLValue> m_CurrentObject = null;

    /**
     * The PVSCLEvaluator instance used with this context.
     */
    private PVSCLEvaluator m_Evaluator = null;

    /**
     * A map of the local variable names.
     */
    private Map<String, Stack<PVSCLValue>> m_LocalNames = null;

    /**
     * The verifier result used to describe evaluation problems.
     */
    private VerifierResult m_Result = null;

    /**
     * Creates a new PVSCLEvaluationContext instance.
     *
     * @param vr
     *            the result of the verification used to record any problems.
     */
    public PVSCLEvaluationContext(VerifierResult vr) {

        // The evaluator stays null until setEvaluator is called. Every method that delegates to it
        // (stores, type model, evaluate, conversions, callFunction) needs it set first.
        m_Result = vr;
        m_LocalNames = new HashMap<String, Stack<PVSCLValue>>();
        m_CurrentObject = new Stack<PVSCLValue>();
    }

    /**
     * Creates a new PVSCLEvaluationContext instance as a copy of another
     * context.
     *
     * @param other
     *            the other context to copy.
     */
    public PVSCLEvaluationContext(PVSCLEvaluationContext other) {

        m_Context = other.m_Context;
        m_Self = other.m_Self;
        m_CurrentObject = new Stack<PVSCLValue>();
        // The copy gets its own current-object stack, so pushes and pops in one context never
        // shift the other. The values on it are shared.
        m_CurrentObject.addAll(other.m_CurrentObject);
        m_Evaluator = other.m_Evaluator;
        // This map copy is shallow: both contexts share the same per-name Stack objects. Adding a
        // new definition of an existing name, or setting or removing one, in either context
        // changes what the other sees. Only a name first added in the copy stays private to it.
        m_LocalNames = new HashMap<String, Stack<PVSCLValue>>(other.m_LocalNames);
        // Both contexts report problems to the same VerifierResult.
        m_Result = other.m_Result;
    }

    /**
     * Adds a verification problem for the object being evaluated.
     *
     * @param severity
     *            the severity of the problem.
     * @param code
     *            the code representing the type of the problem.
     * @param message
     *            the message describing the problem.
     */
    public void addProblem(String severity, String code, String message) {

        m_Result.addProblem(severity, code, message);
    }

    /**
     * Gets the current value of the context.
     *
     * @return the value of the context.
     */
    public PVSCLValue getContext() {

        return m_Context;
    }

    /**
     * Sets the current value of the context.
     *
     * @param context
     *            the context value.
     */
    public void setContext(PVSCLValue context) {

        m_Context = context;
    }

    /**
     * Gets the current value of "self."
     *
     * @return the "self" value.
     */
    public PVSCLValue getSelf() {

        return m_Self;
    }

    /**
     * Sets the current value of "self."
     *
     * @param self
     *            the "self" value.
     */
    public void setSelf(PVSCLValue self) {

        m_Self = self;
    }

    /**
     * Gets the reference store of the evaluator.
     *
     * @return the reference store.
     */
    public com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore getReferenceStore() {

        return m_Evaluator.getReferenceStore();
    }

    /**
     * Gets the input store of the evaluator.
     *
     * @return the input store.
     */
    public InputStore getInput() {

        return m_Evaluator.getInput();
    }

    /**
     * Gets the type model for the context.
     *
     * @return the type model.
     */
    public TypeModel getTypeModel() {

        return m_Evaluator.getTypeModel();
    }

    /**
     * Sets the evaluator for the context.
     *
     * @param evaluator
     *            the evaluator.
     */
    public void setEvaluator(PVSCLEvaluator evaluator) {

        m_Evaluator = evaluator;
    }

    /**
     * Pushes a new currently accessed object.
     *
     * @param object
     *            the new object context.
     */
    public void pushCurrentObject(PVSCLValue object) {

        m_CurrentObject.push(object);
    }

    /**
     * Gets the currently accessed object.
     *
     * @return the current object context, or null if there is none.
     */
    public PVSCLValue getCurrentObject() {

        // An empty stack yields null here instead of an EmptyStackException.
        return m_CurrentObject.empty() ? null : m_CurrentObject.peek();
    }

    /**
     * Pops the currently accessed object.
     *
     * @see #getCurrentObject
     */
    public void popCurrentObject() {

        // Popping an empty stack throws EmptyStackException, so each push must be matched by
        // exactly one pop.
        m_CurrentObject.pop();
    }

    /**
     * Returns true iff the context contains a local variable by the given name.
     *
     * @param name
     *            the local variable name.
     * @return true iff the variable name was found.
     * @see #getValueOfLocalName(String)
     * @see #setLocalName(String, PVSCLValue)
     */
    public boolean hasLocalName(String name) {

        // A name is present only while it has at least one definition, because removeLocalName
        // drops the key when its last value is popped.
        return m_LocalNames.containsKey(name);
    }

    /**
     * Gets the current value of a local name.
     *
     * @param name
     *            the local variable name.
     * @return the value associated with the local name, or null if there is
     *         none.
     * @see #setLocalName(String, PVSCLValue)
     * @see #hasLocalName(String)
     */
    public PVSCLValue getValueOfLocalName(String name) {

        Stack<PVSCLValue> stack = m_LocalNames.get(name);
        PVSCLValue result = null;
        if (stack != null) {
            // The peek relies on every stack in the map holding at least one value. A missing name
            // gives null, which is the same result as a name bound to null.
            result = stack.peek();
        }
        return result;
    }

    /**
     * Adds a new local variable by the given name and value.
     *
     * @param name
     *            the local variable name.
     * @param value
     *            the value of the local variable.
     * @see #setLocalName(String, PVSCLValue)
     */
    public void addLocalName(String name, PVSCLValue value) {

        // Adding a name that already exists shadows it rather than replacing it. For example, add
        // x=1 then x=2, and x reads 2. One removeLocalName restores 1, and a second removes x
        // entirely.
        Stack<PVSCLValue> stack = m_LocalNames.get(name);
        if (stack == null) {
            stack = new Stack<PVSCLValue>();
            m_LocalNames.put(name, stack);
        }
        stack.push(value);
    }

    /**
     * Sets the value of a local variable by the given name.
     *
     * @param name
     *            the local variable name.
     * @param value
     *            the new value for the variable.
     */
    public void setLocalName(String name, PVSCLValue value) {

        // Only the innermost definition is replaced. A name that was never added is silently
        // ignored and is not created.
        Stack<PVSCLValue> stack = m_LocalNames.get(name);
        if (stack != null) {
            stack.pop();
            stack.push(value);
        }
    }

    /**
     * Removes the most recent definition of a local variable from the
     * context.
     *
     * @param name
     *            the name of the local variable.
     */
    public void removeLocalName(String name) {

        // Removing a name that is not defined does nothing.
        Stack<PVSCLValue> stack = m_LocalNames.get(name);
        if (stack != null) {
            stack.pop();
            if (stack.empty()) {
                m_LocalNames.remove(name);
            }
        }
    }

    /**
     * Evaluates the given PVSCL object in this context.
     *
     * @param obj
     *            the object to evaluate.
     * @return the evaluated result.
     * @throws PVSCLException
     *             if an evaluation error occurs.
     */
    public PVSCLValue evaluate(PVSCLObject obj) throws PVSCLException {

        // Passing this lets the evaluator read and change the locals, self, context and
        // current-object stack of this context.
        return m_Evaluator.evaluate(this, obj);
    }

    /**
     * Converts a constant into a PVSCL value.
     *
     * @param constant
     *            the constant.
     * @return the converted value of the constant.
     * @throws PVSCLException
     *             if an error occurs during the conversion.
     */
    public PVSCLValue convertToValue(IPVConstant constant) throws PVSCLException {

        return m_Evaluator.convertToValue(this, constant);
    }

    /**
     * Converts the given value using the evaluator.
     *
     * @param value
     *            the original value.
     * @return the converted value.
     * @throws PVSCLException
     *             if an error occurs during the conversion.
     */
    public PVSCLValue convertToValue(PVSCLValue value) throws PVSCLException {

        return m_Evaluator.convertToValue(this, value);
    }

    /**
     * Converts the given value to a boolean.
     *
     * @param value
     *            the value to convert.
     * @return the converted boolean.
     * @throws PVSCLException
     *             if an error occurs during the conversion.
     */
    public boolean convertToBoolean(PVSCLValue value) throws PVSCLException {

        return m_Evaluator.convertToBoolean(this, value);
    }

    /**
     * Gets the base type of a type.
     *
     * @param typeName
     *            a type name.
     * @return the name of the base type.
     */
    public String getBaseType(String typeName) {

        return m_Evaluator.getBaseType(this, typeName);
    }

    /**
     * Calls a function.
     *
     * @param name
     *            function name.
     * @param target
     *            the object the function is called on.
     * @param arguments
     *            the argument expressions evaluated as values.
     * @return the result of the function call.
     * @throws PVSCLException
     *             if an error occurs during the call.
     */
    public PVSCLValue callFunction(String name, PVSCLValue target, List<PVSCLValue> arguments) throws PVSCLException {
        return m_Evaluator.callFunction(this, name, target, arguments);
    }
}
