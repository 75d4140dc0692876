package raltalio.v0;

/**
 * Base of the objects that check one kind of element: checkTag reads a tag's attributes between
 * startValidation and endValidation, aggregation runs the checks that need the collected values,
 * initialization clears them for the next element.
 */
public abstract class DataObjectRoot {

    ValidatorImpl _validator;
    DataObjectRoot _parent;
    Parametri _params;
    int _tagCount;

    public DataObjectRoot(ValidatorImpl validator,
            DataObjectRoot parent,
            int tagCount) {
        _validator = validator;
        _parent = parent;
        _tagCount = tagCount;
        setParams();
    }

    /**
     * Loads the parameter lists again, so that each document is checked against the current ones.
     */
    public void setParams() {
        _params = new Parametri();
    }

    void startValidation(
            int codTag) {
        _validator.startAttributes();
    }

    /**
     * Reports the attributes of the element that no reader took.
     */
    void endValidation(
            int codTag) {
        for (String name : _validator.unreadAttributes()) {
            _validator.addError(1, "XSD", "", _validator.fillParams("Atributul @0@ nu este prevazut pentru acest element", name));
        }
    }

    public abstract void checkTag(
            int codTag);

    public abstract void aggregation(
            int codTag);

    public abstract void initialization();

}
