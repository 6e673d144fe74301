// Stand-in for the app's backend, which can't be had: loads the catalogue in data/*.json and turns
// it into the JSON objects GroceryApiParser reads (Store, StoreDealList, StoreLocation, Deal,
// Coupon, Category, Favorite). Dates are offsets in days from today, resolved on each call.
'use strict';

const fs = require('fs');
const path = require('path');

function load(name) {
  return JSON.parse(fs.readFileSync(path.join(__dirname, 'data', name + '.json'), 'utf8')).items;
}

const byId = (items) => new Map(items.map((item) => [item.id, item]));

const chains = byId(load('chains'));
const regions = byId(load('chainRegions'));
const locations = load('storeLocations');
const dealLists = byId(load('dealLists'));
const categories = byId(load('categories'));
const coupons = byId(load('coupons'));
const favorites = load('favorites');
const deals = byId(load('deals'));

/** Today plus offset days, as the device reads it: yyyy-MM-dd in local time. */
function day(offset) {
  const d = new Date();
  d.setHours(0, 0, 0, 0);
  d.setDate(d.getDate() + offset);
  const pad = (n) => String(n).padStart(2, '0');
  return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
}

/** A list is live until the end of its endDate; later it is expired and leaves Store.dealLists. */
const isLive = (list) => list.endOffset >= 0;

/** Great-circle distance in km. */
function haversineKm(lat1, lon1, lat2, lon2) {
  const rad = (deg) => (deg * Math.PI) / 180;
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2
    + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lon2 - lon1) / 2) ** 2;
  return 2 * 6371 * Math.asin(Math.sqrt(a));
}

/** Copies the keys whose value is set, so no string field goes out as JSON null. */
function defined(obj) {
  return Object.fromEntries(Object.entries(obj).filter(([, v]) => v !== undefined && v !== null));
}

function dealListJson(list) {
  return defined({
    id: list.id,
    shortTitle: list.shortTitle,
    startDate: day(list.startOffset),
    endDate: day(list.endOffset),
    description: list.description,
    listType: list.listType,
  });
}

/** imageBase is the absolute URL the images are served under, e.g. http://127.0.0.1:8080/api/images */
function storeJson(region, imageBase) {
  const chain = chains.get(region.chainId);
  return defined({
    id: region.id,
    chainName: chain.name,
    name: region.name,
    couponPolicy: chain.couponPolicy,
    logo: `${imageBase}/chain/${chain.id}.png`,
    hasSales: region.hasSales,
    cfmMerchantId: chain.cfmMerchantId,
    dealLists: [...dealLists.values()].filter((l) => l.chainRegionId === region.id && isLive(l)).map(dealListJson),
  });
}

function storeLocationJson(location, imageBase) {
  const { chainRegionId, ...fields } = location;
  return defined({ ...fields, chainRegion: storeJson(regions.get(chainRegionId), imageBase) });
}

function couponJson(coupon) {
  const { expirationOffset, issuedOffset, ...fields } = coupon;
  return defined({
    ...fields,
    expiration: expirationOffset === undefined ? undefined : day(expirationOffset),
    issued: issuedOffset === undefined ? undefined : day(issuedOffset),
  });
}

function categoryJson(category, imageBase) {
  return defined({
    id: category.id,
    name: category.name,
    imageUrl: `${imageBase}/category/${category.id}.png`,
    sortOrder: category.sortOrder,
  });
}

/** votes is the number of votes the deal got on top of its data score. */
function dealJson(deal, votes) {
  const list = dealLists.get(deal.dealListId);
  const dealCoupons = (deal.couponIds || []).map((id) => couponJson(coupons.get(id)));
  return defined({
    id: deal.id,
    dealListId: deal.dealListId,
    chainRegionId: list.chainRegionId,
    categoryId: deal.categoryId,
    category: categories.get(deal.categoryId).name,
    item: deal.item,
    itemDetails: deal.itemDetails,
    salePrice: deal.salePrice,
    saleText: deal.saleText,
    saleDetails: deal.saleDetails,
    discountDescription: deal.discountDescription,
    coupons: dealCoupons,
    numCoupons: dealCoupons.length,
    oopPrice: deal.oopPrice,
    finalPriceLow: deal.finalPriceLow,
    finalPriceDescription: deal.finalPriceDescription,
    unadvertised: deal.unadvertised,
    score: (deal.score || 0) + votes,
    tag: deal.tag,
    status: 'Active',
    dealListStatus: 'Published',
    dealListShortTitle: list.shortTitle,
  });
}

/** Everything a deal is searched by: item, details, category name, tag and brand. */
function dealText(deal) {
  return [deal.item, deal.itemDetails, categories.get(deal.categoryId).name, deal.tag, deal.brand]
    .filter(Boolean).join(' ').toLowerCase();
}

module.exports = {
  chains, regions, locations, dealLists, categories, coupons, favorites, deals,
  day, isLive, haversineKm, storeJson, storeLocationJson, categoryJson, dealJson, dealText,
};
