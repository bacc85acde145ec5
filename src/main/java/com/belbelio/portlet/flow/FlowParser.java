/*
 * Builds a Flow from an XML definition. The root flow element gives the result template and an
 * optional single action with param children. Each form element becomes a Form whose children are
 * either fields or nested fieldsets. Types of actions, validators and fields are aliases, which
 * _types maps to class names; the classes are then instantiated by reflection. setTypes must be
 * called before parse. All failures are reported as FlowException, with SyntaxException used for
 * misplaced elements and missing required attributes.
 */
package com.belbelio.portlet.flow;

import com.belbelio.libs.web.form.Field;
import com.belbelio.libs.web.form.FieldSet;
import com.belbelio.libs.web.form.Form;
import com.belbelio.libs.web.form.ItemField;
import com.belbelio.libs.web.form.MultiSelectField;
import com.belbelio.libs.web.form.RegexValidator;
import com.belbelio.libs.web.form.ResourceBundleItem;
import com.belbelio.libs.web.form.SelectField;
import com.belbelio.libs.web.form.TextItem;
import com.belbelio.libs.web.form.Validator;
import com.belbelio.libs.web.form.ValueField;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.springframework.core.io.Resource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** Read flow definition from xml description. */
public class FlowParser {

	/**
	 * Default error key for a regex validator that has no error attribute.
	 */
	private static final String INVALID = "errorInvalid";
	// elements
	private static final String ELEMENT_FLOW = "flow";
	private static final String ELEMENT_FORM = "form";
	private static final String ELEMENT_FIELD = "field";
	private static final String ELEMENT_ITEM = "item";
	private static final String ELEMENT_ACTION = "action";
	private static final String ELEMENT_PARAM = "param";
	private static final String ELEMENT_FIELDSET = "fieldset";
	// parameters
	private static final String PARAM_NAME = "name";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_RESULT = "result";
	private static final String PARAM_TEMPLATE = "template";
	private static final String PARAM_VALUE = "value";
	private static final String PARAM_DEFAULT = "default";
	private static final String PARAM_REQUIRED = "required";
	private static final String PARAM_VALIDATOR = "validator";
	private static final String PARAM_REGEX = "regex";
	private static final String PARAM_ERROR = "error";
	private static final String PARAM_FLAGS = "flags";
	private static final String PARAM_MIN = "min";
	private static final String PARAM_MAX = "max";
	private static final String PARAM_COUNT = "count";

	/**
	 * Alias-to-class-name map, usually a Properties object loaded by setTypes(Resource).
	 */
	private Map _types;

	public void setTypes(Resource resource) throws IOException {
		_types = loadTypes(resource);
	}

	protected void setTypes(Map types) {
		_types = types;
	}

	public Flow parse(Resource resource) throws FlowException {
		return parse(getDocument(resource).getRootElement());
	}

	private Flow parse(Element element) throws FlowException {
		assertElement(element, ELEMENT_FLOW);
		Flow flow = new Flow();
		flow.setResultTemplate(getResultTemplate(element));
		flow.setAction(getAction(element));
		Elements forms = element.getChildElements(ELEMENT_FORM);
		for (int i = 0; i < forms.size(); i++) {
			flow.addForm(parseForm(forms.get(i)));
		}
		return flow;
	}

	/**
	 * Defaults to "result.vm" when the flow element has no result attribute.
	 */
	private String getResultTemplate(Element element) {
		return getAttributeValue(element, PARAM_RESULT, "result.vm");
	}

	/**
	 * More than one action element is rejected. With no action element, the flow gets a
	 * DefaultAction.
	 */
	private Action getAction(Element element) throws FlowException {
		Elements actions = element.getChildElements(ELEMENT_ACTION);
		if (actions.size() > 1) {
			throw new FlowException("multiple actions not supported");
		} else if (actions.size() == 0) {
			return new DefaultAction();
		}
		Element actionElement = actions.get(0);
		return createAction(getAttributeValue(actionElement, PARAM_NAME),
				getParams(actionElement));
	}

	/**
	 * Each param element needs a name attribute, and its text is the value. If a name repeats, the
	 * later param wins.
	 */
	private Map getParams(Element actionElement) throws FlowException {
		Map parameters = new HashMap();
		Elements elements = actionElement.getChildElements(ELEMENT_PARAM);
		for (int i = 0; i < elements.size(); i++) {
			Element param = elements.get(i);
			parameters.put(getName(param), param.getValue());
		}
		return parameters;
	}

	/**
	 * Tries a public constructor that takes a Map of parameters first, and falls back to the
	 * no-argument constructor if there is none. FlowExceptions from alias lookup are rethrown
	 * unchanged so their message survives; any other failure is wrapped with the alias.
	 */
	private Action createAction(String alias, Map parameters)
			throws FlowException {
		try {
			Class actionClass = getClass(alias);
			try {
				return (Action) actionClass.getConstructor(
						new Class[] { Map.class }).newInstance(
						new Object[] { parameters });
			} catch (NoSuchMethodException e) {
				return (Action) actionClass.newInstance();
			}
		} catch (FlowException e) {
			throw e;
		} catch (Exception e) {
			throw new FlowException("cannot create action for alias: "
					+ alias, e);
		}
	}

	protected Form parseForm(Element form) throws FlowException {
		assertElement(form, ELEMENT_FORM);
		Form result = new Form(getFormComponents(form));
		result.setTemplateName(getAttributeValue(form, PARAM_TEMPLATE));
		return result;
	}

	/**
	 * Reads every child element. Anything that is not a fieldset is parsed as a field, so an
	 * unknown element name fails in assertElement instead of being skipped.
	 */
	private List getFormComponents(Element form) throws FlowException {
		List result = new ArrayList();
		Elements components = form.getChildElements();
		for (int i = 0; i < components.size(); i++) {
			Element component = components.get(i);
			if (ELEMENT_FIELDSET.equals(component.getLocalName())) {
				result.add(parseFieldSet(component));
			} else {
				result.add(parseField(component));
			}
		}
		return result;
	}

	/**
	 * Recurses through getFormComponents, so fieldsets can nest. The counts default to min 1, no
	 * max, and initial 1.
	 */
	private FieldSet parseFieldSet(Element fieldset) throws FlowException {
		assertElement(fieldset, ELEMENT_FIELDSET);
		return new FieldSet(getName(fieldset), getFormComponents(fieldset),
				getMinCount(fieldset), getMaxCount(fieldset),
				getInitialCount(fieldset));
	}

	/**
	 * Fields are built in a fixed order: constructor, then validator, then flags, then items with
	 * their default selection or the initial value. An item field that is also a ValueField only
	 * gets the item path.
	 */
	private Field parseField(Element field) throws FlowException {
		assertElement(field, ELEMENT_FIELD);
		Field result = createField(getType(field), getName(field),
				isMandatory(field));
		Validator validator = getValidator(field);
		if (validator != null) {
			result.setValidator(validator);
		}
		result.addFlags(getFlags(field));
		if (result instanceof ItemField) {
			((ItemField) result).setItems(getItems(field));
			setSelection((ItemField) result, getSelection(field));
		} else if (result instanceof ValueField) {
			String value = field.getAttributeValue(PARAM_VALUE);
			((ValueField) result).setValue(value);
		}
		return result;
	}

	/**
	 * A single select takes one of the default values. The set is a HashSet, so with several
	 * defaults the choice does not follow document order. With no defaults, the selected value is
	 * null.
	 */
	private void setSelection(ItemField field, Set selection) {
		if (field instanceof MultiSelectField) {
			((MultiSelectField) field).setSelectedValues(selection);
		} else if (field instanceof SelectField) {
			String value;
			if (selection.isEmpty()) {
				value = null;
			} else {
				value = (String) selection.iterator().next();
			}
			((SelectField) field).setSelectedValue(value);
		}
	}

	/**
	 * Collects the text of items whose default attribute is "true", in any letter case.
	 */
	private Set getSelection(Element field) throws SyntaxException {
		Set result = new HashSet();
		Elements items = field.getChildElements(ELEMENT_ITEM);
		for (int i = 0; i < items.size(); i++) {
			Element item = items.get(i);
			assertElement(item, ELEMENT_ITEM);
			String value = item.getAttributeValue(PARAM_DEFAULT);
			if ("true".equalsIgnoreCase(value)) {
				result.add(item.getValue());
			}
		}
		return result;
	}

	/**
	 * A missing flags attribute yields an empty set. "a, b,c" yields {a, b, c}.
	 */
	private Set getFlags(Element field) {
		return new HashSet(getAttributeValues(field, PARAM_FLAGS,
				Collections.EMPTY_LIST));
	}

	/**
	 * An item with a value attribute becomes TextItem(value, text). Without one, its text alone
	 * builds a ResourceBundleItem.
	 */
	private List getItems(Element field) throws SyntaxException {
		List result = new ArrayList();
		Elements items = field.getChildElements(ELEMENT_ITEM);
		for (int i = 0; i < items.size(); i++) {
			Element item = items.get(i);
			assertElement(item, ELEMENT_ITEM);
			String value = getAttributeValue(item, PARAM_VALUE, null);
			if (value == null) {
				result.add(new ResourceBundleItem(item.getValue()));
			} else {
				result.add(new TextItem(value, item.getValue()));
			}
		}
		return result;
	}

	/**
	 * Setting both validator and regex is an error. A regex validator uses the error attribute or
	 * "errorInvalid". With neither attribute, the result is null and the field keeps whatever
	 * validator its constructor gave it.
	 */
	private Validator getValidator(Element field) throws FlowException {
		String alias = getAttributeValue(field, PARAM_VALIDATOR, null);
		String regex = getAttributeValue(field, PARAM_REGEX, null);
		if (alias != null && regex != null) {
			throw new FlowException(
					"ambigous validator definition by validator and regex");
		} else if (regex != null) {
			return new RegexValidator(regex, getAttributeValue(field,
					PARAM_ERROR, INVALID));
		} else if (alias != null) {
			return createValidator(alias);
		}
		return null;
	}

	private Validator createValidator(String alias) throws FlowException {
		try {
			return (Validator) getClass(alias).newInstance();
		} catch (FlowException e) {
			throw e;
		} catch (Exception e) {
			throw new FlowException("cannot create validator for alias: "
					+ alias, e);
		}
	}

	/**
	 * The field class needs a public (String name, boolean mandatory) constructor. Any failure,
	 * including an undefined alias, is reported only with the type.
	 */
	private Field createField(String type, String name, boolean mandatory)
			throws FlowException {
		try {
			Constructor constructor = getClass(type).getConstructor(
					new Class[] { String.class, boolean.class });
			return (Field) constructor.newInstance(new Object[] { name,
					Boolean.valueOf(mandatory) });
		} catch (Exception e) {
			throw new FlowException("cannot create field with type: " + type);
		}
	}

	private Class getClass(String alias) throws FlowException {
		try {
			return Class.forName(getClassName(alias));
		} catch (ClassNotFoundException e) {
			throw new FlowException("cannot find class for alias: " + alias, e);
		}
	}

	/**
	 * Only aliases listed in _types resolve. A raw class name that is not a key is rejected.
	 */
	private String getClassName(String alias) throws FlowException {
		String className = (String) _types.get(alias);
		if (className == null) {
			throw new FlowException("alias not defined: " + alias);
		}
		return className;
	}

	private String getName(Element field) throws FlowException {
		return getAttributeValue(field, PARAM_NAME);
	}

	private String getType(Element field) throws FlowException {
		return getAttributeValue(field, PARAM_TYPE);
	}

	/**
	 * Only "true" in any letter case makes a field mandatory. "yes" or "1" count as false.
	 */
	private boolean isMandatory(Element field) {
		String required = getAttributeValue(field, PARAM_REQUIRED, "false");
		return Boolean.valueOf(required).booleanValue();
	}

	private int getMinCount(Element field) {
		String min = getAttributeValue(field, PARAM_MIN, "1");
		return Integer.parseInt(min);
	}

	/**
	 * -1 stands for no upper limit when the max attribute is absent.
	 */
	private int getMaxCount(Element field) {
		String max = getAttributeValue(field, PARAM_MAX, null);
		return max == null ? -1 : Integer.parseInt(max);
	}

	private int getInitialCount(Element field) {
		String count = getAttributeValue(field, PARAM_COUNT, "1");
		return Integer.parseInt(count);
	}

	/**
	 * Used for attributes that must be present. A missing one throws SyntaxException carrying the
	 * element.
	 */
	protected String getAttributeValue(Element element, String name)
			throws SyntaxException {
		String value = getAttributeValue(element, name, null);
		if (value == null) {
			throw new SyntaxException("missing attribute: " + name, element);
		}
		return value;
	}

	protected String getAttributeValue(Element element, String name,
			String defaultValue) {
		Attribute attribute = element.getAttribute(name);
		return attribute == null ? defaultValue : attribute.getValue();
	}

	/**
	 * Splits on commas followed by optional whitespace. The two-argument form throws when the
	 * attribute is missing, and the overload below turns that into defaultValues.
	 */
	protected List getAttributeValues(Element element, String name)
			throws SyntaxException {
		return Arrays.asList(getAttributeValue(element, name).split(",\\s*"));
	}

	protected List getAttributeValues(Element element, String name,
			List defaultValues) {
		try {
			return getAttributeValues(element, name);
		} catch (SyntaxException e) {
			return defaultValues;
		}
	}

	private Document getDocument(Resource resource) throws FlowException {
		try {
			// external entities are not resolved
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// The Builder wraps the configured reader, so the disabled entity features apply to
			// this parse. Any failure, including an unreadable resource, becomes FlowException.
			return new Builder(reader).build(resource.getInputStream());
		} catch (Exception e) {
			throw new FlowException("cannot parse definition", e);
		}
	}

	protected static void assertElement(Element element, String name)
			throws SyntaxException {
		if (!name.equals(element.getLocalName())) {
			throw new SyntaxException(element);
		}
	}

	/**
	 * The properties file maps each alias to a fully qualified class name. An error while closing
	 * is ignored so that it does not mask the loaded result or the original exception.
	 */
	private static Map loadTypes(Resource resource) throws IOException {
		final InputStream in = resource.getInputStream();
		try {
			final Properties props = new Properties();
			props.load(in);
			return props;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
