/*
 * Loads DBpedia data for one named resource through the OWL API and reports its asserted types,
 * its annotation properties, and the values of a chosen annotation property. It also finds
 * "hidden" properties by matching each type against object-property domain and range axioms in a
 * local DBpedia ontology file. getOntology is the shared loader: type 0 reads a local file path,
 * and any other type fetches pre plus entity as an IRI. getHiddenProperty chains getTypeByOWLAPI,
 * getDomain and getRange. Every loading method creates its own manager, so no ontology state is
 * shared between calls.
 */
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;
import org.semanticweb.owlapi.reasoner.structural.StructuralReasonerFactory;
import org.semanticweb.owlapi.search.EntitySearcher;

public class entityTest {
	static final String wikiPageDisambiguates = "<http://dbpedia.org/ontology/wikiPageDisambiguates>";
 	public static void main(String[] args ) throws IOException, OWLOntologyCreationException, CloneNotSupportedException {
 		String dbr = "Jonas_Brothers";
 		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
 		OWLDataFactory df = manager.getOWLDataFactory();
 		df.getOWLAnnotationProperty(IRI.create("http://dbpedia.org/resource/Outlook" ));
 		// The property is written as a bracketed full IRI because getAxiomValue compares it
 		// against the property's toString form.
 		String i = "<http://dbpedia.org/ontology/associatedBand>";
 		entityTest et = new entityTest();
 		System.out.println(et.getTypeByOWLAPI(dbr));
 		System.out.println(et.getAnnotationProperty(dbr));
 		System.out.println(et.getAxiomValue(et.getOntology("http://dbpedia.org/resource/", dbr, 1), i));
 		System.out.println(et.getHiddenProperty(dbr));
 	}
 	/*
 	 * return the types (as strings) of the given DBpedia resource
 	 */
 	public Set<String> getTypeByOWLAPI(String dbr) throws IOException, OWLOntologyCreationException, CloneNotSupportedException {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		IRI dbpedia_iri = IRI.create("http://dbpedia.org/resource/" + dbr);
		// The resource IRI is dereferenced directly; if nothing loadable comes back,
		// OWLOntologyCreationException propagates to the caller.
		OWLOntology data = manager.loadOntology(dbpedia_iri);
		OWLDataFactory df = manager.getOWLDataFactory();
		OWLReasonerFactory reasonerFactory = new StructuralReasonerFactory();
		reasonerFactory.createReasoner(data);
		OWLIndividual ind = df.getOWLNamedIndividual(dbpedia_iri);
		
		// Only class assertions in this loaded document are returned. Named classes print as
		// bracketed IRIs, and getHiddenProperty strips those brackets.
		Iterator types = EntitySearcher.getTypes(ind, data).iterator();
		Set<String> str = new HashSet();
		Set<String> iri = new HashSet();
		while(types.hasNext()) {
			Object type = types.next();
			str.add(type.toString());	
		}

		return str;
 	}
 	
 	/**
 	 * Returns the full IRIs of the annotation properties in the loaded resource under "prop" and
 	 * their fragments under "lable". Callers must use that exact key spelling.
 	 */
 	public Map<String, Set<String>> getAnnotationProperty(String dbr) throws IOException, OWLOntologyCreationException, CloneNotSupportedException{
 		
 		Map<String, Set<String>> map = new HashMap<>();
		OWLOntology data = null;
		
 		data = getOntology("http://dbpedia.org/resource/", dbr, 1);
 		Set<String> propCandidate = new HashSet();
 		Set<String> lable = new HashSet();
 		ArrayList str = new ArrayList();
 		String lab = null;
 		for(OWLAnnotationProperty cls: data.getAnnotationPropertiesInSignature()) {
 			propCandidate.add(cls.getIRI().toString());
 			lable.add(cls.getIRI().getFragment());
 			// Fragments are quoted only for the printed list, for example "wikiPageRedirects" with
 			// its quotes. The returned sets hold the bare fragment.
 			lab = "\"" + cls.getIRI().getFragment() + "\"";
 			str.add(lab);
 		}
 		Set<String> subject = new HashSet();
 		if(lable.contains("wikiPageRedirects")) {
 			String rp = "<http://dbpedia.org/ontology/wikiPageRedirects>";
 			getAxiomValue(data, rp);
 		}
 		map.put("prop", propCandidate);
 		map.put("lable", lable);
 		System.out.println(str.toString());

 		return map;	
 	}
 	
 	public Map<String, Set<String>> getAxiomValue(OWLOntology data, String prop) throws IOException, OWLOntologyCreationException, CloneNotSupportedException{
 		Map<String, Set<String>> map = new HashMap<>();

 		Set<String> subject = new HashSet();
 		Set<String> value = new HashSet();
 		for(OWLAnnotationAssertionAxiom ax :data.getAxioms(AxiomType.ANNOTATION_ASSERTION)) {
 			if(ax.getProperty().toString().equals(prop)) { 
 				// Subjects and values go into separate sets, so which value belongs to which
 				// subject is lost and duplicates collapse.
 				subject.add(ax.getSubject().toString());
 				value.add(ax.getValue().toString());}
 			
 		}
 		map.put("subject", subject);
 		map.put("value", value);
 		return map;	
 	}
 	
 	public static void classify() {
 		
 	}
 	public static void getDomainAndRange(Collection<OWLClassExpression> c, OWLOntology data) throws IOException, OWLOntologyCreationException, CloneNotSupportedException, Exception {
 		Set domainSet = new HashSet();
 		Set rangeSet = new HashSet();
 		// A failure while handling one class expression prints the marker and skips that class's
 		// remaining axioms, then continues with the next class.
 		for(OWLClassExpression cls: c) {
 			String str = cls.toString();
 			try {
 				// Drops the first and last characters, turning "<iri>" into "iri". A string
 				// shorter than two characters throws and lands in the catch.
 				String a = str.substring(1, str.length() - 1);
 				for(OWLAxiom ax: data.getAxioms(AxiomType.OBJECT_PROPERTY_DOMAIN)) {
 					// For an object property domain axiom the signature holds the property and the
 					// domain class. The code matches index 0 against the class name and adds index
 					// 1.
 					String de1 = ax.getSignature().toArray()[0].toString();
 					String de2 = de1.substring(1, de1.length() - 1);
 					if(de2.equals(a)) {
 						System.out.println("Domain->" + a);
 						System.out.println("Axiom->"+ax);
 						System.out.println("retrievePredicate->"+ax.getSignature().toArray()[1]);
 						String addStr = ax.getSignature().toArray()[1].toString();
 						domainSet.add(addStr.substring(1, addStr.length()-1));
 						System.out.println("=============================");  						
 					}
 				} 				
 				for(OWLAxiom ax: data.getAxioms(AxiomType.OBJECT_PROPERTY_RANGE)) {
 					String de1 = ax.getSignature().toArray()[0].toString();
 					 String de2 = de1.substring(1, de1.length() - 1);
 					if(de2.equals(a)) {
 						System.out.println("Range->" + a);
 						System.out.println("Axiom->"+ax);
 						System.out.println("retrievePredicate->"+ax.getSignature().toArray()[1]);
 						String addStr = ax.getSignature().toArray()[1].toString();
 						rangeSet.add(addStr.substring(1, addStr.length()-1));
 						System.out.println("=============================");  						
 					}
 				} 
 				
 			}catch(Exception e) {
 				System.out.println("error=====");
 			}
 			
 		}
 		
 	}
 	
 	/**
 	 * str is a bare IRI without brackets. Returned entries keep their brackets, so callers strip
 	 * them again.
 	 */
 	public Set<String> getDomain(String str, OWLOntology data) throws IOException, OWLOntologyCreationException, CloneNotSupportedException  {
		
 		Set<String> domainSet = new HashSet();
 		try {
 			// collect the second signature entity of domain axioms whose first entity matches
 			for(OWLAxiom ax: data.getAxioms(AxiomType.OBJECT_PROPERTY_DOMAIN)) {
				String de1 = ax.getSignature().toArray()[0].toString();
				String de2 = de1.substring(1, de1.length() - 1);
				if(de2.equals(str)) {
					String addStr = ax.getSignature().toArray()[1].toString();
					domainSet.add(addStr);
				}
 			} 

 		}catch(Exception e) {
 			System.out.println("error=====");
 		}
		return domainSet;
 	
 	}
 	
 	/**
 	 * Mirrors getDomain over range axioms, with the same bracket handling and the same partial
 	 * result on error.
 	 */
 	public Set<String> getRange(String str, OWLOntology data) throws IOException, OWLOntologyCreationException, CloneNotSupportedException {
		Set<String> rangeSet = new HashSet();
		try {
			for(OWLAxiom ax: data.getAxioms(AxiomType.OBJECT_PROPERTY_RANGE)) {
				String de1 = ax.getSignature().toArray()[0].toString();
				String de2 = de1.substring(1, de1.length() - 1);
				if(de2.equals(str)) {
					String addStr = ax.getSignature().toArray()[1].toString();
					rangeSet.add(addStr);
				}
 			} 
					
 		}catch(Exception e) {
 			System.out.println("error=====");
 		}
 		
 		return rangeSet;
 	}
	public OWLOntology getOntology(String pre, String entity, int type) throws IOException, OWLOntologyCreationException, CloneNotSupportedException {
 		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
 		OWLOntology data = null;

 		if(type == 0) {
 			File dbpedia_iri = new File(pre);
 			data = manager.loadOntologyFromOntologyDocument(dbpedia_iri);
 		}else {
 			IRI dbpedia_iri = IRI.create(pre + entity);
 			data = manager.loadOntology(dbpedia_iri);
 		}
 		return data;

 	}
	
 	public void getFirstSetbyOWLAPI(String dbr, String prop) throws IOException, OWLOntologyCreationException, CloneNotSupportedException {
 		

 	
 	}
 	
 	public Map<String, Set<String>> getHiddenProperty(String dbr) throws IOException, OWLOntologyCreationException, CloneNotSupportedException {
		Map<String, Set<String>> map = new HashMap<>();
 		Set<String> types = getTypeByOWLAPI(dbr);
 		Set<String> hidProp = new HashSet();
		Set<String> hidLable = new HashSet();
		//read ontology of dbpedia locally
 		String path = URI.create(this.getClass().getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
		// Cuts at the last slash. For /a/b/app.jar this gives /a/b. For a classes directory ending
		// in a slash, only the slash is removed, so the .owl file must sit inside that directory.
		int endIndex = path.lastIndexOf("/");
		path = path.substring(0, endIndex);
		System.out.println(path);
		
		OWLOntology data = getOntology(path + "/dbpedia_2016-10.owl", "", 0);
		
 		for(String type: types) {
 			// Types arrive as "<iri>"; stripping the brackets gives the bare form getDomain and
 			// getRange compare against.
 			String subStr = type.substring(1, type.length() - 1);
 			Set<String> domains = getDomain(subStr, data);
 			Set<String> ranges = getRange(subStr, data);
 			if(!domains.isEmpty()) {
 				for(String dom : domains) {
 					// Entries from getDomain still carry brackets, so they are removed before
 					// building the IRI.
 					dom = dom.substring(1, dom.length() - 1);
					IRI dom_iri = IRI.create(dom);
 					hidProp.add(dom);
					// The fragment serves as a short label, e.g. "associatedBand" from an ontology
					// IRI.
					String fra = dom_iri.getFragment();
					hidLable.add(fra);
 				}
 			}
 			if(!ranges.isEmpty()) {
 				for(String ran: ranges) {
 					ran = ran.substring(1, ran.length() - 1);
 					IRI ran_iri = IRI.create(ran);
 					hidProp.add(ran);
					String fra = ran_iri.getFragment();
					hidLable.add(fra);
 				}
 			}
 		}

		// The label key here is "hidLabel", unlike the "lable" key used by getAnnotationProperty.
		map.put("hidProp", hidProp);
		map.put("hidLabel", hidLable);
 		return map;
 	
 	}

 }
