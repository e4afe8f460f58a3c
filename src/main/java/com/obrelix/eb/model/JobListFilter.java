/*
 * Narrows a job list by free-text search plus optional exact-match country, position, group and
 * city values, and announces each result on the event bus. The static filter method builds one
 * Guava predicate per criterion, combines those that are set and copies the matches into a new
 * list. As an Android Filter, performFiltering always filters origJobList with the stored values.
 * publishResults then stores the result in jobList and posts a profile or general filtered-jobs
 * event according to isProfile.
 */
package com.obrelix.eb.model;

import android.widget.Filter;

import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.JobsFilteredEvent;
import com.obrelix.eb.events.ProfileJobsFilteredEvent;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class JobListFilter extends Filter {

	/**
	 * Latest published result; it starts as the same list object as origJobList.
	 */
	private List<Job> jobList;
	/**
	 * Source for every pass, so a shorter search text widens the result again rather than
	 * searching only the earlier matches.
	 */
	private List<Job> origJobList;
	private String positionFilter;
	private String countryFilter;
	private String cityFilter;
	private String employmentTypeFilter;
	private boolean isProfile;

	public JobListFilter(List<Job> jobList) {
		this.jobList = jobList;
		this.origJobList = jobList;
	}

	/**
	 * A criterion left null is skipped, while a blank one is added but passes every job. With none
	 * set, Predicates.and over an empty list accepts everything, so the result is a full copy. For
	 * example, country " de " keeps jobs whose trimmed country equals "DE" ignoring case, and
	 * drops jobs with no country.
	 */
	public static ArrayList<Job> filter(List<Job> jobList, final String name, final String country, final String position, final String group, final String city) {

		Predicate<Job> countryPredicate = new Predicate<Job>() {
			@Override
			public boolean apply(Job job) {
				return country == null || country.trim().length() == 0 || (job.getCompanyCountry() != null && job.getCompanyCountry().trim().equalsIgnoreCase(country.trim()));
			}
		};

		Predicate<Job> positionPredicate = new Predicate<Job>() {
			@Override
			public boolean apply(Job job) {
				return position == null || position.trim().length() == 0 || (job.getFunctionalArea() != null && job.getFunctionalArea().trim().equalsIgnoreCase(position.trim()));
			}
		};

		Predicate<Job> groupPredicate = new Predicate<Job>() {
			@Override
			public boolean apply(Job job) {
				return group == null || group.trim().length() == 0 || (job.getGroup() != null && job.getGroup().trim().equalsIgnoreCase(group.trim()));
			}
		};

		Predicate<Job> cityPredicate = new Predicate<Job>() {
			@Override
			public boolean apply(Job job) {
				return city == null || city.trim().length() == 0 || (job.getCompanyCity() != null && job.getCompanyCity().trim().equalsIgnoreCase(city.trim()));
			}
		};

		Predicate<Job> namePredicate = new Predicate<Job>() {
			@Override
			public boolean apply(Job job) {
				// Case-insensitive substring match on any of five fields. The text is checked for
				// blankness but not trimmed, so "ber " matches only where a space follows.
				return (name == null ||
						name.isEmpty() ||
						name.trim().length() == 0)
						||
						(
						(job.getJobTitle() != null && job.getJobTitle().toLowerCase().contains(name.toLowerCase())) ||
						(job.getCompanyCity() != null && job.getCompanyCity().toLowerCase().contains(name.toLowerCase())) ||
						(job.getCompanyCountry() != null && job.getCompanyCountry().toLowerCase().contains(name.toLowerCase())) ||
						(job.getGroup() != null && job.getGroup().toLowerCase().contains(name.toLowerCase())) ||
						(job.getFunctionalArea() != null && job.getFunctionalArea().toLowerCase().contains(name.toLowerCase())));
			}
		};

		// combination of all predicates, not used below
		@SuppressWarnings("unused") final Predicate<Job> totalFilterPredicate = Predicates.and(countryPredicate, positionPredicate,
				groupPredicate, namePredicate, cityPredicate);

		ArrayList<Predicate<Job>> predicateList = new ArrayList<Predicate<Job>>();

		// only the filters that are set take part in the combined predicate
		if (country != null) {
			predicateList.add(countryPredicate);
		}
		if (position != null) {
			predicateList.add(positionPredicate);
		}
		if (group != null) {
			predicateList.add(groupPredicate);
		}
		if (city != null) {
			predicateList.add(cityPredicate);
		}
		if (name != null && name.length() > 0) {
			predicateList.add(namePredicate);
		}

		Predicate<Job> combinedPredicate = Predicates.and(predicateList);

		// Collections2.filter gives a live view of jobList, so copying it fixes the result against
		// later changes to the source.
		ArrayList<Job> filteredList = new ArrayList<Job>(Collections2.filter(jobList, combinedPredicate));
		return filteredList;
	}

	
	public String getPositionFilter() {
		return positionFilter;
	}

	public void setPositionFilter(String positionFilter) {
		this.positionFilter = positionFilter;
	}

	public String getCountryFilter() {
		return countryFilter;
	}

	public void setCountryFilter(String countryFilter) {
		this.countryFilter = countryFilter;
	}

	public String getEmploymentTypeFilter() {
		return employmentTypeFilter;
	}

	public void setEmploymentTypeFilter(String employmentTypeFilter) {
		this.employmentTypeFilter = employmentTypeFilter;
	}

	public String getCityFilter() {
		return cityFilter;
	}

	public void setCityFilter(String cityFilter) {
		this.cityFilter = cityFilter;
	}

	public void setIsProfile(boolean isProfile) {
		
		this.isProfile = isProfile;
	}
	
	/**
	 * Affects later passes only; jobList keeps its current result until the next publish.
	 */
	public void setOrigJobList(List<Job> origJobList){
		this.origJobList = origJobList;
	}
	
	/**
	 * Runs off the UI thread. The constraint must be non-null because toString is called on it.
	 * The employment-type value is passed as the group argument, so it is compared with each job's
	 * group.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		final String cmpName = getCountryFilter();
		final String posName = getPositionFilter();
		final String emplName = getEmploymentTypeFilter();
		final String cityName = getCityFilter();
		final String name = constraint.toString();

		List<Job> filteredList = JobListFilter.filter(origJobList, name, cmpName, posName, emplName, cityName);
		
		results.values = filteredList;
		results.count = filteredList.size();
		return results;
	}

	/**
	 * Restores the full list locally without posting an event, so listeners keep the last
	 * published result.
	 */
	public void resetData() {
		jobList = origJobList;
	}

	/**
	 * Runs on the UI thread after performFiltering. A null result becomes an empty list, so posted
	 * events never carry null.
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {

		if (results.values != null) {
			jobList = (List<Job>) results.values;
		} else {
			jobList = new ArrayList<Job>();
		}
		
		if(isProfile){
			BusProvider.getInstance().post(new ProfileJobsFilteredEvent(jobList));
		}else{
			BusProvider.getInstance().post(new JobsFilteredEvent(jobList));
		}
	}
}
